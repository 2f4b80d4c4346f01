/*
 * Lets the user filter orders by status, pickup method and a date range, then loads matching
 * orders page by page into a list. List picks from the drop-down menu arrive in a(firstPos, pos,
 * str), which sets status and deliverType. Date picks go through the shared date dialog, which
 * sets startTime and endTime. These fields persist between queries and are read only when
 * onLoadMore builds the request. The menu's query item resets pageIndex and the list before the
 * first load; each response then appends to orders and advances pageIndex, so the next onLoadMore
 * asks for the following page.
 */
package com.gallerel.xiyijiang.activity.page3.tab2;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;

import com.a.a.a_2;
import com.a.a.h.e;
import com.a.a.i.c;
import com.baiiu.filter.DropDownMenu;
import com.baiiu.filter.b.a;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.popwin.dropmenu.DropMenuAdapter;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 高级查询
 */

public class AdvancedSearchActivity extends BaseActivity implements a, MoreListView.OnLoadMoreListener {

    private EmptyLayout emptyLayout;
    private EditText searchEdit;
    private DropDownMenu dropMenu;
    private CommonAdapter adapter;
    private List<OrdersBean> orders;
    private DatePickerDialog datePickerDialog;
    /**
     * Next page to request: starts at 1, is reset to 1 by the query menu item, and goes up by one
     * for each page received in appendOrders.
     */
    private int pageIndex = 1;
    /**
     * Menu position chosen in the status column; 0 stands for all statuses, and onLoadMore maps
     * the other positions to the value that is sent.
     */
    private int status;          //订单类型
    /**
     * Menu position chosen in the pickup-method column, sent as is when non-zero.
     */
    private int deliverType;     //取衣方式
    /**
     * Set by the menu's item click listener before the date dialog opens, so onDateSet can tell a
     * start date (2) from an end date (3).
     */
    private int filterIndex;     //记录点击了哪个
    /**
     * Null until a start date is picked; then holds the date plus 00:00:00, while endTime gets
     * 23:59:59, so the range covers whole days.
     */
    private String startTime;
    private String endTime;

    @Override
    public void initView() {
        setTitleText("高级查询");

        emptyLayout = (EmptyLayout) findViewById(R.id.mFilterContentView);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        dropMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);

        // The dialog opens on today's date and is built once, then reused for both the start and
        // end columns.
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                dropMenu.d();
                // DatePicker months are zero-based, hence month + 1; month and day are
                // zero-padded, so month 0 and day 5 give "-01-05".
                String time = year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", dayOfMonth);
                dropMenu.a(filterIndex, time);
                // Only columns 2 and 3 store a time; any other filterIndex leaves both time fields
                // unchanged.
                if (filterIndex==2) {
                    startTime = time + " 00:00:00";
                } else if (filterIndex==3) {
                    endTime = time + " 23:59:59";
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)) {
            @Override
            public void dismiss() {
                dropMenu.d();
                super.dismiss();
            }
        };
    }

    @Override
    public void initData() {
        // orders is the adapter's backing list, so it must exist before the adapter; later it is
        // cleared and filled in place, never reassigned.
        orders = new ArrayList<>();
        initFilterMenu();
        adapter = new CommonAdapter<OrdersBean>(this, orders, R.layout.item_list_common) {
            @Override
            public void convert(ViewHolder holder, OrdersBean order) {
                holder.setVisibility(R.id.tv_type,View.GONE);
                holder.setText(R.id.tv_orderid, "订单编号: " + order.getOrderNo());
                List<ClothesBean> clothes = order.getClothes();
                holder.setText(R.id.tv_phone, "用户手机: " + order.getPhone());
                // Status 1 shows the booked window built from the order's start and end times;
                // every other status shows the creation time.
                if (order.getStatus() == 1) {
                    holder.setText(R.id.tv_img_type, "预约时间: "
                            + DateUtils.formatDateTime(order.getOrderStartTime().get$date())
                            + DateUtils.formatEndTime(order.getOrderEndTime().get$date()));
                } else {
                    holder.setText(R.id.tv_img_type, "开单时间: " + DateUtils.formatDateTime(order.getCreateTime().get$date()));
                }
                // A null clothes list counts as 0 items.
                holder.setText(R.id.tv_goods_counts, "衣    物: " + (clothes == null ? 0 : clothes.size()) + "件");
                holder.setVisibility(R.id.tv_order_create, View.GONE);
            }
        };
        emptyLayout.setAdapter(adapter);
        emptyLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(AdvancedSearchActivity.this, OrderDeterMineActivity.class);
                // The order's id is passed under the extra key orderId.
                intent.putExtra("orderId", orders.get(i).get_id().get$oid());
                startActivity(intent);
            }
        });
    }

    private void initFilterMenu() {
        String[] titles = {"订单状态", "取衣方式", "开始时间", "结束时间"};
        // This activity, which implements a, is passed to the adapter as well as used as the menu
        // host.
        dropMenu.setMenuAdapter(new DropMenuAdapter(this, titles, this));
        dropMenu.setOnItemClickListener(new DropDownMenu.a() {
            @Override
            public void a(View v, int pos, boolean b) {
                // Records the tapped column for onDateSet; the isShowing check stops a second tap
                // from showing the dialog again while it is open.
                filterIndex =pos;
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
    public void initMenu(Menu menu) {
        MenuItem filter = menu.add("查询");
        filter.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        filter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A new query starts over with page 1, an emptied list and the loading state, then
                // sends the request through onLoadMore.
                pageIndex = 1;
                orders.clear();
                emptyLayout.showLoading();
                onLoadMore();
                return false;
            }
        });
    }

    @Override
    public void a(int firstPos, int pos, String str) {
        dropMenu.a(firstPos, str);
        dropMenu.d();
        if (firstPos == 0) {
            status = pos;
        } else if (firstPos == 1) {
            deliverType = pos;
        }
    }


    @Override
    public void onLoadMore() {
        // The search box is read on every page request, so editing it between pages changes the
        // filter for later pages.
        String search = searchEdit.getText().toString();
        c request = a_2.b("https://api.laundry.example/acc/soa/appApi/getOrderListByStatus").tag(this)
                .params("pageIndex", pageIndex);
        if (search != null && search.length() > 0) {
            request.params("cpo", search);
        }
        // Position 0 sends the values 1 to 16 as one comma-separated string; positions 1 to 7 are
        // sent unchanged and higher ones shifted up, so position 8 sends 9 and the value 8 is
        // never sent.
        if (status == 0) {
            request.params("status", "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16");
        } else if (status > 7) {
            //选项序号大于7时，状态值需加1
            request.params("status", status + 1);
        } else {
            request.params("status", status);
        }
        // 0 means any pickup method, so the parameter is left out.
        if (deliverType != 0) {
            request.params("deliverType", deliverType);
        }
        // Unset or empty times are left out, so either end of the range can stay open.
        if (startTime != null && startTime.length() > 0) {
           request.params("startTime", startTime);
        }
        if (endTime != null && endTime.length() > 0) {
            request.params("endTime", endTime);
        }

        request.execute(new JsonCallback<LzyResponse<OrderListBean>>() {
            @Override
            public void a(e<LzyResponse<OrderListBean>> response) {
                // Only the success callback is overridden; the orders of the received page are
                // passed on as they arrive.
                appendOrders(response.c().getData().getOrders());
            }
        });
    }

    /**
     * The parameter shadows the field: this.orders is the whole list and orders the new page.
     * pageIndex is raised before showResult, so after the first page showResult receives 2
     * together with that page's size.
     */
    private void appendOrders(List<OrdersBean> orders) {
        pageIndex++;
        this.orders.addAll(orders);
        adapter.notifyDataSetChanged();
        int count = orders.size();
        emptyLayout.showResult(pageIndex, count);
    }
}
