/*
 * Shows a paged list of orders with status 3 and lets the user narrow it by search text, a time
 * range, clothes name, colour, order source and network point. Every full reload goes through
 * onRefresh, which resets paging, bumps listGeneration and snapshots the search text, then
 * onLoadMoreList builds the POST with requestPublic. Responses pass through jsonCallback and
 * updateUi only when their generation is still current, so a slow earlier load cannot overwrite a
 * newer list. The filter dialog is built once on first use and then reused, and the network-point
 * list it offers is fetched once in loadData.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab3;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.PointListBean;
import com.gallerel.xiyijiang.bean.ValueBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.MyTextWatcher;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.utils.DateYMDUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.OrderUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.TimeSelectDialog;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.CalendarDatePickerDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.Request;
import com.lzy.okgo.utils.OkLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CodeSendListActivity extends BaseActivity implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Next page to request, counted from 1: onRefresh resets it to 1 and updateUi increments it
     * after each page is added, so a refresh followed by one load-more requests pages 1 and then
     * 2.
     */
    private int pageIndex = 1;

    /**
     * Bumped on each refresh so responses from earlier loads are dropped. isLoading is true while
     * a list request is running.
     */
    private int listGeneration;
    private boolean isLoading;

    /**
     * Backing list of the adapter, filled in place: page 1 replaces its contents and later pages
     * are appended.
     */
    private List<OrdersBean> orderList;

    private TextView tv_statistics;
    private SwipeRefreshLayout refreshLayout;
    private EmptyLayout mListView;
    private ClearEditText edit_search;

    private CommonAdapter commonAdapter;

    /**
     * isSearch is true while a load started by a search runs, and blocks a second search start
     * until onFinish or updateUi clears it; isEventBusList records a type-0 event so onResume
     * reloads once.
     */
    private boolean isSearch,isEventBusList;

    /**
     * Network point picked in the dialog; null means no "pointId" parameter is sent.
     */
    private ValueBean merchantPointValueBean;
    /**
     * Order source picked in the dialog; null or the "-1" entry means no "pathFlag" parameter is
     * sent.
     */
    private ValueBean orderSourceValueBean;
    /**
     * Stays null until the point request succeeds or is served from cache, and while null or empty
     * the network-point row is not made visible.
     */
    private List<PointListBean> pointListBeanData;

    /**
     * search holds text typed during a running load, to be run once that load finishes.
     * searchContext is the latest search text; listSearch is the text sent as "cpo" for the
     * current list.
     */
    private String search, searchContext, listSearch;
    //时间控件
    private TimeSelectDialog timeSelectDialog;
    /**
     * Read from the dialog's text fields when a preset is picked or OK is pressed, and sent in
     * every list request, as empty strings when unset.
     */
    private String color = "", clotheName = "";
    /**
     * Presets store "yyyy-MM-dd HH:mm:ss" strings while the pickers store "yyyy-MM-dd HH:mm", and
     * both forms are sent unchanged as the time bounds.
     */
    private String startTime = "", endTime = "";
    private CalendarDatePickerDialog calendarDatePickerDialog;
    private TextView tv_start, tv_end;

    /**
     * Binds the views and wires three search triggers (typing, the keyboard search action and the
     * search button) plus the filter opener, and all of them end in onRefresh.
     */
    @Override
    public void initUI() {

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mListView = (EmptyLayout) findViewById(R.id.lv_order);
        edit_search = (ClearEditText) findViewById(R.id.edit_search);
        tv_statistics = findViewById(R.id.tv_statistics);
        tv_statistics.setVisibility(View.GONE);

        LinearLayout ll_select = findViewById(R.id.ll_select);
        ll_select.setVisibility(View.VISIBLE);
        // The first tap builds and shows the dialog; later taps reuse it, showing the point row
        // first in case the points arrived after the dialog was built.
        ll_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeSelectDialog == null) {
                    showTimeSelectDialog();
                } else {
                    if (pointListBeanData != null && pointListBeanData.size() > 0) {
                        timeSelectDialog.findViewById(R.id.merchantPointLayout).setVisibility(View.VISIBLE);
                    }
                    timeSelectDialog.show();
                }
            }
        });

        edit_search.setHint("姓名/手机号/订单号");
        // The search action only starts a load when no search is running and text is present, and
        // returning false leaves the default action handling in place.
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:

                        if (!isSearch && !TextUtils.isEmpty(searchContext)) {
                            hideSoftInput();
                            search = null;
                            isSearch = true;
                            onRefresh();

                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Called with the current text on each change; it always updates searchContext, but starts
        // a load by itself only for texts of 11 or 4 characters.
        edit_search.addTextChangedListener(new com.gallerel.xiyijiang.callback.MyTextWatcher(new MyTextWatcher.SearchData() {
            @Override
            public void load(String searchC) {
                OkGo.getInstance().cancelTag(this);

                // searchContext is set first. If a load is already running, search keeps this text
                // and updateUi runs it afterwards.
                searchContext = searchC;
                search = isLoading ? searchC : null;

                // Example: an 11-character text with no search running clears any queued text and
                // reloads at once, while a 6-character text only updates searchContext and waits
                // for the search action or button. Text typed while a load runs stays queued in
                // search even if it is empty, in which case updateUi reloads without "cpo".
                if (!isSearch && !TextUtils.isEmpty(searchC) && (searchC.length() == 11 || searchC.length() == 4)) {
                    OkLogger.i("-->可进入--》");
                    search = null;
                    isSearch = true;
                    onRefresh();
                } else {
                    OkLogger.i("-->正在加载--》");
                }
            }
        }, refreshLayout));
        // Same rule as the keyboard search action, so both triggers share one guard against
        // starting a second search.
        findViewById(R.id.searchTextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isSearch && !TextUtils.isEmpty(searchContext)) {
                    hideSoftInput();
                    search = null;
                    isSearch = true;
                    onRefresh();

                }
            }
        });

    }

    /**
     * Registers for events before the first load can post any, builds the row adapter over
     * orderList and wires paging and pull-to-refresh to this activity.
     */
    @Override
    public void initData() {
        setToolBarTitle("衣物钉码");
        orderList = new ArrayList<>();
        EventBus.getDefault().register(this);
        // Each row shows the order number, phone with optional contact name, creation time, an
        // urgent tag and, when pathFlag is positive, the order source label; the type, count and
        // time fields of the shared row layout are hidden.
        commonAdapter = new CommonAdapter<OrdersBean>(this, orderList, R.layout.item_list_common) {
            @Override
            public void convert(ViewHolder helper, OrdersBean item) {

                OrderType.getStutsMode(item.getStatus());
                helper.setVisibility(R.id.tv_type, View.GONE);
                helper.setBackground(R.id.tv_type, R.drawable.shape_getcode_btn_normal);
                helper.setText(R.id.tv_orderid, "订单编号：" + item.getOrderNo());
                item.getClothes();
                String contactName = item.getContact();
                // With a contact name the phone line gets the name in full-width brackets; a null
                // or empty name leaves the phone alone.
                if (contactName != null && contactName.length() > 0) {
                    helper.setText(R.id.tv_phone, "手机：" + item.getPhone() + "（" + contactName + "）");
                } else {
                    helper.setText(R.id.tv_phone, "手机：" + item.getPhone());
                }
                helper.setText(R.id.tv_img_type, "开单：" + ToolsUtils.getData(item.getCreateTime().get$date()));
                helper.setVisibility(R.id.tv_goods_counts, View.GONE);
                helper.setVisibility(R.id.tv_order_create, View.GONE);
                helper.setVisibility(R.id.tv_time, View.GONE);
                helper.setVisibility(R.id.tv_order_create, View.GONE);

                if (item.isUrgent()) {
                    helper.setVisibility(R.id.urgent_tag, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.urgent_tag, View.GONE);
                }
                //pathFlag
                if (item.getPathFlag() > 0) {
                    // Only positive pathFlag values get a source label, so zero or negative values
                    // hide the text.
                    helper.setVisibility(R.id.orderSourceText, View.VISIBLE);
                    helper.setText(R.id.orderSourceText, "订单来源: " + OrderUtils.getOrderSource(item.getPathFlag(), item.getPointName()));

                } else {
                    helper.setVisibility(R.id.orderSourceText, View.GONE);
                }
            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the last order are ignored, so no index beyond orderList is read.
                if (position > orderList.size() - 1) {
                    return;
                }
                // Opens the order details with request code 26, which onActivityResult checks to
                // reload the list after a RESULT_OK return.
                Intent intent = new Intent(CodeSendListActivity.this, OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", true);
                intent.putExtra("orderId", orderList.get(position).get_id().get$oid());
                intent.putExtra("payShow", 1);
                startActivityForResult(intent, 26);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        mListView.setOnMoreListViewListener(this, refreshLayout);

    }

    /**
     * Last radio id that was acted on; 0 means none, so the next pick of any preset runs.
     */
    int lastCheckId = 0;

    /**
     * Builds the filter dialog once, keeps it in timeSelectDialog and wires its controls; filter
     * values go into the fields that requestPublic reads, and only a preset pick or the OK button
     * triggers a reload.
     */
    private void showTimeSelectDialog() {
        timeSelectDialog = new TimeSelectDialog(CodeSendListActivity.this, R.style.dialog_setting);
        timeSelectDialog.show();
        final LinearLayout timeLayout = timeSelectDialog.findViewById(R.id.timeLayout);
        final RadioGroup timeRadioGroup = timeSelectDialog.findViewById(R.id.timeRadioGroup);
        tv_start = timeSelectDialog.findViewById(R.id.tv_start);
        tv_end = timeSelectDialog.findViewById(R.id.tv_end);
        final ClearEditText et_name = timeSelectDialog.findViewById(R.id.et_name);
        final ClearEditText et_color = timeSelectDialog.findViewById(R.id.et_color);
        //订单来源
        final TextView tv_order_source = timeSelectDialog.findViewById(R.id.tv_order_source);
        timeSelectDialog.findViewById(R.id.orderSourceLayout).setVisibility(View.VISIBLE);

        // The network-point row shows once points are loaded: here when the dialog is first built,
        // or on a later opening if the points arrive after that.
        if (pointListBeanData != null && pointListBeanData.size() > 0) {
            timeSelectDialog.findViewById(R.id.merchantPointLayout).setVisibility(View.VISIBLE);
        }
        final TextView tvMerchantPoint = timeSelectDialog.findViewById(R.id.tvMerchantPoint);
        Button btn_cancle = timeSelectDialog.findViewById(R.id.btn_cancle);
        Button btn_ok = timeSelectDialog.findViewById(R.id.btn_ok);

        timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {

                // A -1 check, which clearCheck from the cancel button produces, or a repeat of the
                // last id resets lastCheckId to 0 and does nothing else; any other id is stored
                // and handled below.
                if (lastCheckId == checkId || checkId == -1) {
                    lastCheckId = 0;
                    return;
                } else {
                    lastCheckId = checkId;
                }
                // Every branch first hides the custom-range inputs and takes the current name and
                // colour text, so a preset also applies whatever was typed in those fields.
                timeLayout.setVisibility(View.GONE);
                clotheName = et_name.getText().toString().trim();
                color = et_color.getText().toString().trim();

                if (checkId == R.id.day3RadioBtn) {
                    //3天
                    List<String> startEnd = DateYMDUtils.getStartEndYMD(-3);
                    // Element 1 of the returned pair is used as the start day and element 0 as the
                    // end day, widened to 00:00:00 and 23:59:59 so both boundary days are fully
                    // included; the 7-, 30- and 90-day branches follow the same pattern.
                    startTime = startEnd.get(1) + " 00:00:00";
                    endTime = startEnd.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();
                } else if (checkId == R.id.day7RadioBtn) {
                    //7
                    List<String> startEnd = DateYMDUtils.getStartEndYMD(-7);
                    startTime = startEnd.get(1) + " 00:00:00";
                    endTime = startEnd.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();
                } else if (checkId == R.id.day30RadioBtn) {
                    //1个月
                    List<String> startEnd = DateYMDUtils.getStartEndYMD(-30);
                    startTime = startEnd.get(1) + " 00:00:00";
                    endTime = startEnd.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();
                } else if (checkId == R.id.day90RadioBtn) {
                    //3个月
                    List<String> startEnd = DateYMDUtils.getStartEndYMD(-90);
                    startTime = startEnd.get(1) + " 00:00:00";
                    endTime = startEnd.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();
                } else if (checkId == R.id.timeCustomRadioBtn) {
                    //自定义
                    timeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartCalendarDatePickerDialog();
            }
        });

        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndCalendarDatePickerDialog();
            }
        });

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets every filter field and its view, but neither dismisses the dialog nor
                // reloads, so the list shown keeps the old filters until the next refresh.
                startTime = "";
                endTime = "";
                clotheName = "";
                color = "";
                tv_start.setText("请输入开始时间");
                tv_end.setText("请输入结束时间");
                et_name.setText("");
                et_color.setText("");

                orderSourceValueBean = null;
                tv_order_source.setText("");

                merchantPointValueBean = null;
                tvMerchantPoint.setText("");

                timeRadioGroup.clearCheck();
                timeLayout.setVisibility(View.GONE);
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom-range path: name and colour are read again here because they may have
                // changed since a preset was picked.
                clotheName = et_name.getText().toString().trim();
                color = et_color.getText().toString().trim();

                // The pattern stops at the day, so parsing reads only the date part of "yyyy-MM-dd
                // HH:mm" strings and the check compares days, not hours.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    // The order check runs only when an end time is set. An end time with no start
                    // time makes parse throw, the exception is only printed, and the dialog still
                    // closes and reloads.
                    if (!TextUtils.isEmpty(endTime)) {
                        Date startdate = sdf.parse(startTime);
                        Date enddate = sdf.parse(endTime);
                        if (enddate.getTime() < startdate.getTime()) {
                            ToastUtils.showShort("开始时间不能大于结束时间");
                            return;
                        }
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                timeSelectDialog.dismiss();
                onRefresh();
            }
        });

        tv_order_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first entry, "-1" with the label for all, is treated by requestPublic as no
                // source filter; the other ids are the pathFlag values sent to the server.
                final List<ValueBean> valueBeans = new ArrayList<>();
                valueBeans.add(new ValueBean("-1", "全部"));
                valueBeans.add(new ValueBean("1", OrderUtils.getOrderSource(1, "")));
                valueBeans.add(new ValueBean("5", OrderUtils.getOrderSource(5, "")));
                valueBeans.add(new ValueBean("8", OrderUtils.getOrderSource(8, "")));
                valueBeans.add(new ValueBean("4", OrderUtils.getOrderSource(4, "")));
                valueBeans.add(new ValueBean("3", OrderUtils.getOrderSource(3, "")));
                valueBeans.add(new ValueBean("7", OrderUtils.getOrderSource(7, "")));
                valueBeans.add(new ValueBean("2", OrderUtils.getOrderSource(2, "")));
                valueBeans.add(new ValueBean("6", OrderUtils.getOrderSource(6, "")));
                valueBeans.add(new ValueBean("9", OrderUtils.getOrderSource(9, "")));

                DialogUtils.showDataBeanListDialog(CodeSendListActivity.this, valueBeans, "选择订单来源", new DialogUtils.MyDialogIdInterface() {
                    @Override
                    public void cancel(Dialog mDialog) {
                        mDialog.dismiss();
                        orderSourceValueBean = null;
                        tv_order_source.setText("");
                    }

                    @Override
                    public void determine(Dialog mDialog, int type) {
                        mDialog.dismiss();

                        // type is the position picked in valueBeans, so the order of the list
                        // above defines which id is stored.
                        orderSourceValueBean = valueBeans.get(type);
                        tv_order_source.setText(orderSourceValueBean.getName());
                    }
                });
            }
        });

        tvMerchantPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<ValueBean> valueBeans = new ArrayList<>();
                // Points with an empty name are left out, so the picked position indexes this
                // filtered list, not pointListBeanData.
                for (PointListBean pointListBean : pointListBeanData) {
                    if (TextUtils.isEmpty(pointListBean.getName())) {
                        continue;
                    }
                    valueBeans.add(new ValueBean(pointListBean.get_id(), pointListBean.getName()));
                }

                DialogUtils.showDataBeanListDialog(CodeSendListActivity.this, valueBeans, "选择代收网点", new DialogUtils.MyDialogIdInterface() {
                    @Override
                    public void cancel(Dialog mDialog) {
                        mDialog.dismiss();
                        merchantPointValueBean = null;
                        tvMerchantPoint.setText("");
                    }

                    @Override
                    public void determine(Dialog mDialog, int type) {
                        mDialog.dismiss();

                        merchantPointValueBean = valueBeans.get(type);
                        tvMerchantPoint.setText(merchantPointValueBean.getName());
                    }
                });
            }
        });

    }

    //开始时间选择
    private void showStartCalendarDatePickerDialog() {
        // Each opening creates a new picker; determine stores the picked start as "yyyy-MM-dd
        // HH:mm" in startTime and shows it on tv_start.
        calendarDatePickerDialog = new CalendarDatePickerDialog(this, new CalendarDatePickerDialog.MyDialogInterface() {
            @Override
            public void determine(Dialog mDialog, int onSelectDialogYear, int onSelectDialogMoth, int onSelectDialogDay, int onSelectDialogHour, int onSelectDialogMunite) {

                mDialog.dismiss();
                String onSelectStartMoth, onSelectStartDay, onSelectStartHour, onSelectStartMunite;


                // Each part below 10 gets a leading zero, so month 3 and minute 5 become "03" and
                // "05", giving a fixed-width string that the OK button's parse can read.
                if (onSelectDialogMoth < 10) {
                    onSelectStartMoth = "0" + onSelectDialogMoth;
                } else {
                    onSelectStartMoth = "" + onSelectDialogMoth;
                }
                if (onSelectDialogDay < 10) {
                    onSelectStartDay = "0" + onSelectDialogDay;
                } else {
                    onSelectStartDay = "" + onSelectDialogDay;
                }
                if (onSelectDialogHour < 10) {
                    onSelectStartHour = "0" + onSelectDialogHour;
                } else {
                    onSelectStartHour = "" + onSelectDialogHour;
                }
                if (onSelectDialogMunite < 10) {
                    onSelectStartMunite = "0" + onSelectDialogMunite;
                } else {
                    onSelectStartMunite = "" + onSelectDialogMunite;
                }

                startTime = onSelectDialogYear + "-" + onSelectStartMoth + "-" + onSelectStartDay + " " + onSelectStartHour + ":" + onSelectStartMunite;
                tv_start.setText(startTime);

            }

            // Closing the picker leaves startTime as it was.
            @Override
            public void closeButton(Dialog mDialog) {
            }
        });
    }

    //结束时间选择
    private void showEndCalendarDatePickerDialog() {
        // Mirrors the start picker but writes endTime and tv_end, with the same zero-padding, so
        // both bounds share one format.
        calendarDatePickerDialog = new CalendarDatePickerDialog(this, new CalendarDatePickerDialog.MyDialogInterface() {

            @Override
            public void determine(Dialog mDialog, int onSelectDialogYear, int onSelectDialogMoth, int onSelectDialogDay, int onSelectDialogHour, int onSelectDialogMunite) {
                mDialog.dismiss();
                String onSelectEndMoth, onSelectEndDay, onSelectEndHour, onSelectEndMunite;


                if (onSelectDialogMoth < 10) {
                    onSelectEndMoth = "0" + onSelectDialogMoth;
                } else {
                    onSelectEndMoth = "" + onSelectDialogMoth;
                }
                if (onSelectDialogDay < 10) {
                    onSelectEndDay = "0" + onSelectDialogDay;
                } else {
                    onSelectEndDay = "" + onSelectDialogDay;
                }
                if (onSelectDialogHour < 10) {
                    onSelectEndHour = "0" + onSelectDialogHour;
                } else {
                    onSelectEndHour = "" + onSelectDialogHour;
                }
                if (onSelectDialogMunite < 10) {
                    onSelectEndMunite = "0" + onSelectDialogMunite;
                } else {
                    onSelectEndMunite = "" + onSelectDialogMunite;
                }

                endTime = onSelectDialogYear + "-" + onSelectEndMoth + "-" + onSelectEndDay + " " + onSelectEndHour + ":" + onSelectEndMunite;
                tv_end.setText(endTime);
            }

            @Override
            public void closeButton(Dialog mDialog) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 26 is the request code used by the row click; other codes and non-OK results leave the
        // list unchanged.
        if (requestCode == 26) {
            //订单详情返回
            if (resultCode == RESULT_OK) {
                onRefresh();
            }
        }
    }

    @Override
    protected void loadData() {
        // Shows the spinner, then starts the point request and the first list load side by side;
        // onFinish of the list load hides the spinner.
        refreshLayout.setRefreshing(true);
        merchantPointListUsingGET();
        onRefresh();
    }

    private void merchantPointListUsingGET() {

        // Asks for page 1 with up to 1000 points under a fixed cache key. With
        // IF_NONE_CACHE_REQUEST an existing cache entry is used and the network is asked only when
        // none exists.
        OkGo.<LzyResponse2<PointListBean>>get("https://gw.laundry.example/xyj-merchant/xyjacc/soa/admin/merchantPoint/MerchantPointList")
                .tag(this).params("pageIndex", 1).params("pageSize", 1000).cacheKey("https://gw.laundry.example/xyj-merchant/xyjacc/soa/admin/merchantPoint/MerchantPointList").cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .execute(new JsonCallback<LzyResponse2<PointListBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse2<PointListBean>> response) {
                        // Both the network and the cached result replace pointListBeanData, which
                        // the dialog reads the next time it is built or opened.
                        pointListBeanData = response.body().getData();
                    }

                    @Override
                    public void onCacheSuccess(Response<LzyResponse2<PointListBean>> response) {
                        super.onCacheSuccess(response);
                        pointListBeanData = response.body().getData();
                    }

                    // A failed request leaves pointListBeanData as it was, so the point row stays
                    // hidden if nothing was loaded before.
                    @Override
                    public void onError(Response<LzyResponse2<PointListBean>> response) {

                    }
                });

    }

    @Override
    public int getLayoutId() {
        return R.layout.common_search_empty_listview;
    }

    /**
     * Shared handler that the per-request callback in onLoadMoreList forwards to only for the
     * current generation.
     */
    JsonCallback<LzyResponse<OrderListBean>> jsonCallback = new JsonCallback<LzyResponse<OrderListBean>>() {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<OrderListBean>> response) {
            // pageIndex is 1 only for the first page after onRefresh, so the old rows are cleared
            // here, just before the new ones are added, and the list never shows empty while a
            // refresh waits.
            if (pageIndex == 1) {
                orderList.clear();
                mListView.clearAll();
                commonAdapter.notifyDataSetInvalidated();
            }
            updateUi(response.body().getData().getOrders());

        }

        @Override
        public synchronized void onFinish() {
            super.onFinish();
            // Runs after success or failure of the current load, so the spinner stops and both
            // isSearch and isLoading are released even when the request fails.
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            isSearch = false;
            isLoading = false;
        }
    };

    /**
     * Adds one page to the list, tells listeners whether it was empty, advances paging and then
     * runs any search queued during the load.
     */
    private void updateUi(List<OrdersBean> orders) {
        if (orders == null) orders = new ArrayList<>();
        OkLogger.i(" orders  " + orders.size());
        // Type 21 is posted when the page has orders and 22 when it is empty; this activity
        // receives them too, but onEvent only reacts to type 0.
        if (orders != null && orders.size() > 0) {
            EventBus.getDefault().post(new UpDataListEvent(21));
        } else {
            EventBus.getDefault().post(new UpDataListEvent(22));
        }


        // Incremented before loadMore, so the list view is told the next page number along with
        // the count just received.
        pageIndex++;

        orderList.addAll(orders);
        commonAdapter.notifyDataSetChanged();

        //更新listView
        mListView.loadMore(pageIndex, orders.size());
        OkLogger.i("-->加载结束");
        // Cleared here as well as in onFinish, so a queued search started just below is not
        // blocked by the search that has just finished.
        isSearch = false;

        // a search typed while loading is run once the current load finishes
        if (search != null) {
            // The queued text becomes the current search and onRefresh snapshots it into
            // listSearch, so the reload asks for exactly what was typed during the load.
            searchContext = search;
            search = null;
            onRefresh();
            OkLogger.i("-->在加载--》");
        }
    }

    @Override
    public void onLoadMoreList() {
        // Loads page pageIndex, newest-first by sortType 1, with the filters from requestPublic;
        // this serves both load-more from the list view and the first page from onRefresh.
        Request<LzyResponse<OrderListBean>, ? extends Request> request = OkGo.<LzyResponse<OrderListBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getOrderListByStatus").tag(this);

        request.params("pageIndex", pageIndex);
        request.params("sortType", 1);

        requestPublic(request);

        // Set before the request runs, so text typed from now on is held in search until this load
        // ends.
        isLoading = true;
        // Captured per request and compared with listGeneration in both callbacks, so after a
        // newer onRefresh an older request changes neither the list nor the loading flags.
        final int generation = listGeneration;
        request.execute(new JsonCallback<LzyResponse<OrderListBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<OrderListBean>> response) {
                // A response from a load started before the latest refresh is dropped.
                if (generation == listGeneration) {
                    jsonCallback.onSuccess(response);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish is filtered too, so a stale load finishing cannot clear isLoading or
                // isSearch while the newer load still runs.
                if (generation == listGeneration) {
                    jsonCallback.onFinish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity is torn down so no more events reach it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent) {
        // Only type 0 marks the list for reload; the reload waits for onResume so it runs while
        // the screen is visible.
        if (upDataListEvent.getType() == 0) {
            isEventBusList = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading so one event gives one reload, with the spinner
        // shown while it runs.
        if (isEventBusList) {
            isEventBusList = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
            OkLogger.i("刷新衣服钉码列表");
        }
    }

    @Override
    public synchronized void onRefresh() {
        // Resets to page 1 and starts a new generation, which makes any load still in flight
        // stale, then starts the request.
        pageIndex = 1;
        listGeneration++;
        // Snapshots the search text for this list, so load-more pages keep the same "cpo" even if
        // the field changes later.
        listSearch = searchContext;
        onLoadMoreList();
        OkLogger.i("------>onRefresh");

    }

    private void requestPublic(Request<LzyResponse<OrderListBean>, ? extends Request> request) {

        // Adds the filters shared by every list request; source and point are sent only when
        // picked, and the "-1" source means all.
        if (orderSourceValueBean != null && !orderSourceValueBean.getId().equals("-1")) {
            request.params("pathFlag", orderSourceValueBean.getId());
        }

        if (merchantPointValueBean != null) {
            request.params("pointId", merchantPointValueBean.getId());
        }

        // The search snapshot is sent as "cpo" only when non-empty, so an empty search lists
        // orders without a text filter.
        if (listSearch != null && listSearch.length() > 0) {
            request.params("cpo", listSearch);
        }

        // These four are always sent, as empty strings when unset, and every request asks for
        // status 3.
        request.params("color", color);
        request.params("clotheName", clotheName);
        request.params("startTime", startTime);
        request.params("endTime", endTime);
        request.params("status", 3);

    }
}
