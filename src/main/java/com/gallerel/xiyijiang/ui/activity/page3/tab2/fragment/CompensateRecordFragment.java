/*
 * Shows the merchant's compensation order records as a paged list that can be searched by text and
 * filtered by time range, clothes name, colour and order source. Every reload goes through
 * onRefresh, which resets the page to 1, cancels requests tagged with this fragment and calls
 * onLoadMoreList. onLoadMoreList builds the query from the shared filter fields and the static
 * AllOrderListActivity.searchContext. The single jsonCallback clears the list when page 1 arrives
 * and appends each page through updateUi, which also advances pageIndex. The isSearch flag keeps
 * search input from starting a second request while one is loading, and a matching EventBus event
 * makes the next onResume reload the list. The scan icon checks the SMS balance before it fetches
 * the member code.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab2.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MessageBean;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.ValueBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.MyTextWatcher;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.MemberLiveCodeActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.MsgBalanceActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.AllOrderListActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DateYMDUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.OrderUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.OrderEmptyLayout;
import com.gallerel.xiyijiang.widget.OrderMoreListView;
import com.gallerel.xiyijiang.widget.TimeSelectDialog;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.CalendarDatePickerDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as both the pull-to-refresh listener and the load-more listener of the list, so a pull
 * gesture and reaching the list's end both end up building the same request in onLoadMoreList.
 */
public class CompensateRecordFragment extends BaseFragment implements OrderMoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private OrderEmptyLayout mListView;
    private ClearEditText mEditSearch;
    private TextView tv_statistics;
    /**
     * Backing list owned by commonAdapter. It is cleared when page 1 arrives and appended to for
     * later pages, and item clicks index into it directly.
     */
    private List<OrdersBean> orderList;
    private CommonAdapter commonAdapter;
    /**
     * Number of the next page to request. onRefresh resets it to 1 and updateUi adds one after
     * each page, so after the first page it reads 2.
     */
    private int pageIndex = 1;
    /**
     * Created on the first click of the filter bar and reused afterwards, so the listeners and the
     * field contents it holds persist between openings.
     */
    private TimeSelectDialog timeSelectDialog;
    private TextView tv_start;
    private TextView tv_end;
    /**
     * Filter values written by the filter dialog and read by onLoadMoreList. Empty means not set,
     * and the empty strings are still sent as parameters.
     */
    private String color = "";
    private String clotheName = "";
    private String startTime = "";
    private String endTime = "";
    /**
     * Passed to the detail screen as "eventbusType". onEvent reacts only to UpDataListEvent
     * instances that carry this same type.
     */
    private int eventbusType = 1001;
    private CalendarDatePickerDialog calendarDatePickerDialog;
    /** 是否在加载数据，true:正在加载数据 */
    private boolean isSearch;
    private int status;
    /** 是否通过EventBus刷新页面 */
    private boolean isEventBusList;
    /**
     * Order source chosen in the filter dialog. null or id "-1" means no pathFlag parameter is
     * sent.
     */
    private ValueBean valueBean;

    @Override
    public int onCreateResource() {
        return R.layout.order_common_search_empty_listview;
    }

    @Override
    public void initView(View view) {
        //注册EventBus
        EventBus.getDefault().register(this);
        //初始化控件
        refreshLayout = view.findViewById(R.id.refreshLayout);
        mListView = view.findViewById(R.id.lv_order);
        mEditSearch = view.findViewById(R.id.edit_search);
        tv_statistics = view.findViewById(R.id.tv_statistics);
        tv_statistics.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // setLeftTopRightBottom exists only from API 29, hence the version check. It directly
            // sets the refresh layout's bounds with a 10 px inset on the left, top and right.
            refreshLayout.setLeftTopRightBottom(10, 10, 10, 0);
        }
        LinearLayout ll_select = view.findViewById(R.id.ll_select);
        ll_select.setVisibility(View.VISIBLE);
        ll_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click builds the dialog and wires its listeners. Later clicks only
                // show the existing one, so earlier filter choices stay visible.
                if (timeSelectDialog == null) {
                    showTimeSelectDialog();
                } else {
                    timeSelectDialog.show();
                }

            }
        });
        mEditSearch.setHint("姓名/手机号/订单号/水洗唛");
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//判断是否是搜索按钮
                    // Pressing the keyboard's search key reloads only when no request is in flight
                    // and the shared search text is not empty. Pressing it with an empty search
                    // box does nothing.
                    if (!isSearch && !TextUtils.isEmpty(AllOrderListActivity.searchContext)) {//按键前面没有查询时进入
                        //1.隐藏软键盘
                        hideSoftInput();
                        //2.开始请求网络数据数据
                        isSearch = true;
                        onRefresh();//请求网络
                    }
                }
                // Returning false leaves the editor action unconsumed, so the default IME handling
                // still runs after the search starts.
                return false;
            }
        });
        //搜索框监听，实时搜索
        mEditSearch.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
            @Override
            public void load(String searchMsg) {
                OkGo.getInstance().cancelTag(this);
                // The typed text is stored in the static field that onLoadMoreList sends as "cpo",
                // so the next request uses it even if this one is deferred.
                AllOrderListActivity.searchContext = searchMsg;
                // isSearch is cleared only when a request finishes, so text typed while a page is loading only
                // updates searchContext and starts no second request.
                if (!isSearch) {
                    OkLogger.i("-->可进入--》");
                    isSearch = true;
                    onRefresh();
                } else {
                    OkLogger.i("-->正在加载--》");
                }
            }
        }));
        //搜索按钮(隐藏掉了)
        TextView searchTextBtn = view.findViewById(R.id.searchTextBtn);
        searchTextBtn.setVisibility(View.GONE);
        //会员扫码：先查短信余额
        ImageView scanCodeImage = view.findViewById(R.id.scanCodeImage);
        // The scan icon does not open a scanner here. It starts the SMS balance check, whose
        // result decides between the recharge screen and the member code screen.
        scanCodeImage.setVisibility(View.VISIBLE);
        scanCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                getMsgBalance();
            }
        });
        //初始化Adapter和ListView
        orderList = new ArrayList<>();
        // Binds one compensation record to a row of item_fragment_compensate_list. Each optional
        // view is set to VISIBLE or GONE on both branches, so a reused row never keeps the state
        // of the record it showed before.
        commonAdapter = new CommonAdapter<OrdersBean>(getContext(), orderList, R.layout.item_fragment_compensate_list) {
            @Override
            public void convert(ViewHolder helper, OrdersBean item) {
                helper.setText(R.id.tv_orderid, "订单编号: " + item.getOrderNo());
                //默认显示这两个view
                helper.setVisibility(R.id.tv_rechargetype, View.VISIBLE);
                helper.setVisibility(R.id.tv_fee, View.VISIBLE);
                //衣服品类
                helper.setText(R.id.tv_goos_type, "衣服品类: " + item.getClothes().get(0).getName());
                //操作类型
                helper.setText(R.id.tv_compensateType, "操作类型: " + OrderType.getCompensateType(item.getCompensateType()));
                //赔偿方式
                helper.setText(R.id.tv_rechargetype, "赔偿方式: " + OrderType.getRechargetype(item.getRechargeType(), item.getCardName()));
                //备注
                String compensateDesc = item.getCompensateDesc();
                if (compensateDesc != null && compensateDesc.length() > 0) {
                    helper.setVisibility(R.id.tv_desc, View.VISIBLE);
                    helper.setText(R.id.tv_desc, "备注:" + item.getCompensateDesc());
                } else {
                    helper.setVisibility(R.id.tv_desc, View.GONE);
                }
                //水洗唛编号显示：
                if (item.getWashingMarks() != null) {
                    helper.setVisibility(R.id.washingMarks, View.VISIBLE);
                    helper.setText(R.id.washingMarks, "水洗唛编号：" + item.getWashingMarks());
                } else {
                    helper.setVisibility(R.id.washingMarks, View.GONE);
                }
                //赔偿时间
                helper.setText(R.id.tv_data, "赔偿时间: " + ToolsUtils.getData(item.getCreateTime().get$date()));
                //赔偿次数/赔偿金额
                int compensateCount = item.getCompensateCount();
                // A positive compensateCount shows the record as a number of compensations.
                // Otherwise compensateFee is converted by AmountUtils.changeF2Y and shown as an
                // amount, for example a count of 2 shows "赔偿次数: 2次".
                if (compensateCount > 0) {//赔偿次数
                    helper.setText(R.id.tv_fee, "赔偿次数: " + compensateCount + "次");
                } else {//赔偿金额
                    try {
                        // If the conversion throws, the exception is only printed and tv_fee keeps the text it
                        // had before.
                        helper.setText(R.id.tv_fee, "赔偿金额: " + AmountUtils.changeF2Y(item.getCompensateFee()) + "元");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //订单来源
                if (item.getPathFlag() > 0) {
                    helper.setVisibility(R.id.orderSourceText, View.VISIBLE);
                    helper.setText(R.id.orderSourceText, "订单来源：" + OrderUtils.getOrderSource(item.getPathFlag(), item.getPointName()));
                } else {
                    helper.setVisibility(R.id.orderSourceText, View.GONE);
                }

            }
        };
        mListView.setAdapter(commonAdapter);
        //listview点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions beyond the last loaded record are ignored, so indexing orderList below
                // stays in range.
                if (position > orderList.size() - 1) return;
                Intent intent = new Intent(getActivity(), OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", true);
                intent.putExtra("orderNo", "" + orderList.get(position).getOrderNo());
                intent.putExtra("orderId", orderList.get(position).get_id().get$oid());
                intent.putExtra("queryUrl", 0);
                // Handing this type to the detail screen pairs with onEvent. Only an
                // UpDataListEvent with the same type marks this list for reload on return.
                intent.putExtra("eventbusType", eventbusType);
                startActivity(intent);
            }
        });
        // 下拉刷新
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // Connects the list's load-more callback to this fragment and gives it the refresh layout.
        // onLoadMoreList then serves both the first page and the following ones.
        mListView.setOnMoreListViewListener(this, refreshLayout);
    }

    //显示时间选择器
    private void showTimeSelectDialog() {

        // Looks up the dialog's child views only after show(), and wires the quick ranges, the
        // custom date pickers, order source, cancel and confirm. All of these write the shared
        // filter fields that onLoadMoreList sends.
        timeSelectDialog = new TimeSelectDialog(getActivity(), R.style.dialog_setting);
        timeSelectDialog.show();

        final LinearLayout timeLayout = timeSelectDialog.findViewById(R.id.timeLayout);
        final RadioGroup timeRadioGroup = timeSelectDialog.findViewById(R.id.timeRadioGroup);

        tv_start = timeSelectDialog.findViewById(R.id.tv_start);
        tv_end = timeSelectDialog.findViewById(R.id.tv_end);
        final ClearEditText et_name = timeSelectDialog.findViewById(R.id.et_name);
        final ClearEditText et_color = timeSelectDialog.findViewById(R.id.et_color);
        // 添加 订单来源 选择
        final TextView tv_order_source = timeSelectDialog.findViewById(R.id.tv_order_source);
        timeSelectDialog.findViewById(R.id.orderSourceLayout).setVisibility(View.VISIBLE);
        Button btn_cancle = timeSelectDialog.findViewById(R.id.btn_cancle);
        Button btn_ok = timeSelectDialog.findViewById(R.id.btn_ok);
        timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Skips a repeat of the last handled id and the -1 that clearCheck() fires. In
                // both cases lastCheckId is reset to 0, so the next real choice is handled again.
                if (lastCheckId == checkedId || checkedId == -1) {
                    lastCheckId = 0;
                    return;
                } else {
                    lastCheckId = checkedId;
                }
                List<String> startEndList = new ArrayList<>();
                timeLayout.setVisibility(View.GONE);
                clotheName = et_name.getText().toString().trim();
                color = et_color.getText().toString().trim();
                // Each quick range reads the name and colour fields first, so those filters apply
                // together with the range. The dialog then closes and the list reloads at once.
                // The custom option only shows the date layout and waits for confirm.
                if (checkedId == R.id.day3RadioBtn) {
                    startEndList = DateYMDUtils.getStartEndYMD(-3);
                    // From the list that DateYMDUtils returns, element 1 is used as the start day
                    // and element 0 as the end day. Both are padded with 00:00:00 and 23:59:59 so
                    // whole days are covered.
                    startTime = startEndList.get(1) + " 00:00:00";
                    endTime = startEndList.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();//开始请求数据
                } else if (checkedId == R.id.day7RadioBtn) {
                    startEndList = DateYMDUtils.getStartEndYMD(-7);
                    startTime = startEndList.get(1) + " 00:00:00";
                    endTime = startEndList.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();//开始请求数据
                } else if (checkedId == R.id.day30RadioBtn) {
                    startEndList = DateYMDUtils.getStartEndYMD(-30);
                    startTime = startEndList.get(1) + " 00:00:00";
                    endTime = startEndList.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();//开始请求数据
                } else if (checkedId == R.id.day90RadioBtn) {
                    startEndList = DateYMDUtils.getStartEndYMD(-90);
                    startTime = startEndList.get(1) + " 00:00:00";
                    endTime = startEndList.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();//开始请求数据
                } else if (checkedId == R.id.timeCustomRadioBtn) {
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
                // Clears every filter field, the order source and the radio selection, which fires
                // -1 and is ignored above. The dialog stays open and no reload starts until a
                // range or confirm is chosen.
                startTime = "";
                endTime = "";
                clotheName = "";
                color = "";
                tv_start.setText("请输入开始时间");
                tv_end.setText("请输入结束时间");
                valueBean = null;
                et_name.setText("");
                et_color.setText("");
                timeRadioGroup.clearCheck();
                timeLayout.setVisibility(View.GONE);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and colour are read again on confirm, so edits made after picking a quick
                // range are also applied.
                clotheName = et_name.getText().toString().trim();
                color = et_color.getText().toString().trim();
                // parse only reads the leading "yyyy-MM-dd" part of values like startTime, so the
                // check compares days and ignores the picked hour and minute.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // The order check runs only when an end time is set. If startTime is still
                    // empty, parse throws, the exception is printed, and the reload below still
                    // runs without the check.
                    if (!TextUtils.isEmpty(endTime)) {
                        Date dateStart = sdf.parse(startTime);
                        Date dateEnd = sdf.parse(endTime);
                        if (dateEnd.getTime() < dateStart.getTime()) {
                            ToastUtils.showShort("开始时间不能大于结束时间");
                            return;
                        }
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                timeSelectDialog.dismiss();
                //开始刷新数据
                onRefresh();

            }
        });
        tv_order_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the source choices on each click. "-1" stands for all sources, and the
                // other ids are the pathFlag values sent to the server, labelled by
                // OrderUtils.getOrderSource.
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
                DialogUtils.showDataBeanListDialog(getActivity(), valueBeans, "选择订单来源", new DialogUtils.MyDialogIdInterface() {
                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                        valueBean = null;
                        tv_order_source.setText("");
                    }

                    @Override
                    public void determine(Dialog dialog, int id) {
                        dialog.dismiss();
                        // The returned id is used as an index into valueBeans, so it depends on
                        // the dialog reporting positions in the order the list was built.
                        valueBean = valueBeans.get(id);
                        tv_order_source.setText(valueBean.getName());
                    }
                });
            }
        });
    }

    /**
     * Stores the picked start as text in startTime and shows it on tv_start. Nothing is reloaded
     * until a range or confirm is chosen in the filter dialog.
     */
    private void showStartCalendarDatePickerDialog() {
        calendarDatePickerDialog = new CalendarDatePickerDialog(getContext(), new CalendarDatePickerDialog.MyDialogInterface() {
            @Override
            public void determine(Dialog mDialog, int onSelectDialogYear, int onSelectDialogMoth, int onSelectDialogDay, int onSelectDialogHour, int onSelectDialogMunite) {
                mDialog.dismiss();
                // Each part below 10 gets a leading zero. For example, month 3, day 9, hour 8 and
                // minute 5 give "-03-09 08:05" after the year.
                String selectDialogMoth = onSelectDialogMoth < 10 ? "0" + onSelectDialogMoth : "" + onSelectDialogMoth;

                String selectDialogDay = onSelectDialogDay < 10 ? "0" + onSelectDialogDay : "" + onSelectDialogDay;
                String selectDialogHour = onSelectDialogHour < 10 ? "0" + onSelectDialogHour : "" + onSelectDialogHour;
                String selectDialogMunite = onSelectDialogMunite < 10 ? "0" + onSelectDialogMunite : "" + onSelectDialogMunite;
                // The result has the form "yyyy-MM-dd HH:mm" with no seconds, unlike the quick
                // ranges, which append ":00" or ":59".
                startTime = onSelectDialogYear + "-" + selectDialogMoth + "-" + selectDialogDay + " "
                        + selectDialogHour + ":" + selectDialogMunite;
                tv_start.setText(startTime);
            }

            @Override
            public void closeButton(Dialog mDialog) {
                
            }
        });
    }
    /**
     * Same formatting as the start picker, but it writes endTime and tv_end. A non-empty endTime
     * is what turns on the order check in the confirm handler.
     */
    private void showEndCalendarDatePickerDialog() {
        calendarDatePickerDialog = new CalendarDatePickerDialog(getContext(), new CalendarDatePickerDialog.MyDialogInterface() {
            @Override
            public void determine(Dialog mDialog, int onSelectDialogYear, int onSelectDialogMoth, int onSelectDialogDay, int onSelectDialogHour, int onSelectDialogMunite) {
                mDialog.dismiss();
                String selectDialogMoth = onSelectDialogMoth < 10 ? "0" + onSelectDialogMoth : "" + onSelectDialogMoth;

                String selectDialogDay = onSelectDialogDay < 10 ? "0" + onSelectDialogDay : "" + onSelectDialogDay;
                String selectDialogHour = onSelectDialogHour < 10 ? "0" + onSelectDialogHour : "" + onSelectDialogHour;
                String selectDialogMunite = onSelectDialogMunite < 10 ? "0" + onSelectDialogMunite : "" + onSelectDialogMunite;
                endTime = onSelectDialogYear + "-" + selectDialogMoth + "-" + selectDialogDay + " "
                        + selectDialogHour + ":" + selectDialogMunite;
                tv_end.setText(endTime);
            }

            @Override
            public void closeButton(Dialog mDialog) {
                
            }
        });
    }
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The first load here happens only when no shared search text exists. With search text
        // present, nothing is requested at this point.
        if (TextUtils.isEmpty(AllOrderListActivity.searchContext)) {
            refreshLayout.setRefreshing(true);//自动调用刷新函数
            onRefresh();
        }
    }

    /**
     * Returns a fresh instance with no arguments. All state is set up later in initView.
     */
    public static Fragment newInstance() {
        return new CompensateRecordFragment();
    }
    /**
     * 显示列表数据更新
     */
    private void updateUi(List<OrdersBean> ordersBeen) {
            // Called only after a successful response. Example: a refresh sets pageIndex to 1, the
            // first page is appended, and pageIndex becomes 2, so the next load-more requests page
            // 2.
            pageIndex++;
            orderList.addAll(ordersBeen);
            commonAdapter.notifyDataSetChanged();

        // The new page number and the count received are handed to the list, which uses them for
        // its load-more handling.
        mListView.loadMore(pageIndex, ordersBeen.size());
        OkLogger.i("-->加载结束");
        // Reopens the search box for new requests; onFinish also does so when a request fails.
        isSearch = false;
    }
    /**
     * One callback instance serves every list request, whether it comes from a refresh or from
     * loading more.
     */
    JsonCallback jsonCallback = new JsonCallback<LzyResponse<OrderListBean>>() {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<OrderListBean>> response) {
            FragmentActivity activity = getActivity();
            // A response that arrives after the activity is finishing or destroyed is dropped
            // before any view or the list is touched.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
            // A page-1 response replaces the previous contents: the records, the list's own state
            // and the adapter are all reset before the new page is appended.
            if (pageIndex == 1) {
                orderList.clear();
                mListView.clearAll();
                commonAdapter.notifyDataSetInvalidated();

            }
            // Only the orders list of the response body's data is passed on. pageIndex advances
            // there, not here.
            updateUi(response.body().getData().getOrders());


        }

        @Override
        public synchronized void onFinish() {
            super.onFinish();
            // Runs after success and after failure, so the spinner stops and isSearch reopens even
            // when no page arrives.
            refreshLayout.setRefreshing(false);//自动结束刷新
            isSearch = false;
        }
    };


    @Override
    public void onLoadMoreList() {
        // 1.请求网络
        HttpParams httpParams = new HttpParams();
        // pageIndex is the next page to fetch. After onRefresh it is 1, otherwise the value
        // updateUi left.
        httpParams.put("pageIndex", pageIndex);
        httpParams.put("color", color);
        httpParams.put("clotheName", clotheName);
        httpParams.put("startTime", startTime);
        httpParams.put("endTime", endTime);
        // The status parameter is always sent as 15, whatever the filters are.
        httpParams.put("status", 15);
        // The shared search text is sent as "cpo" only when it is not empty, so an empty box lists
        // records without a text filter.
        if (!TextUtils.isEmpty(AllOrderListActivity.searchContext)) {
            httpParams.put("cpo", AllOrderListActivity.searchContext);
        }
        // The "全部" choice (id "-1") and no choice both leave pathFlag out.
        if (valueBean != null && !valueBean.getId().equals("-1")) {
            httpParams.put("pathFlag", valueBean.getId());
        }
        String url = "https://api.laundry-service.example/xyjacc/soa/appApi/getCompensateOrderList";
        // Tagging the request with the fragment lets onRefresh cancel it with cancelTag(this).
        OkGo.<LzyResponse<OrderListBean>>post(url)
                .tag(this)
                .params(httpParams)
                .execute(jsonCallback);
    }

    /**
     * Id of the last quick-range button handled in the filter dialog. 0 means none, so the next
     * check event is handled.
     */
    int lastCheckId = 0;

    @Override
    public void onDestroy() {
        //取消EventBus注册
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus回调
     */
    @Subscribe
    public void onEvent(UpDataListEvent event) {
        // Only sets a flag. The reload itself is deferred to onResume, so it runs when this
        // fragment is shown again.
        if (event.getType() == eventbusType) {
            isEventBusList = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        OkLogger.i("------>赔返onResume被调用");
        // A pending event reload takes priority and clears the flag. Otherwise the search box is
        // brought in line with the static search text, which another screen may have changed.
        if (isEventBusList) {
            isEventBusList = false;
            refreshLayout.setRefreshing(true);//自动调用刷新函数
            onRefresh();//开始请求数据
        } else {
            // The box is rewritten only when its text differs from the shared text, and the cursor
            // is then placed at the end. An empty shared text empties a non-empty box.
            if (!TextUtils.isEmpty(AllOrderListActivity.searchContext)) {
                if (!mEditSearch.getText().toString().equals(AllOrderListActivity.searchContext)) {
                    mEditSearch.setText(AllOrderListActivity.searchContext);
                    mEditSearch.setSelection(AllOrderListActivity.searchContext.length());
                }
            } else if (mEditSearch.getText().length() > 0) {
                mEditSearch.setText("");
            }
        }
    }

    @Override
    public void onRefresh() {
        // pageIndex must be 1 before the request so the callback clears the old records instead of
        // appending to them.
        pageIndex = 1;
        // Cancels requests still running under this fragment's tag, so a response from an earlier
        // request does not arrive on top of the new page 1.
        OkGo.getInstance().cancelTag(this);
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }

    private void getCodeFetch() {
        // The merchantId stored in SPUtils is appended to the path. DialogCallback is created with
        // the activity for the duration of the request.
        OkGo.<LzyResponse<String>>get("https://gw.laundry-service.example/xyj-merchant/xyjacc/soa/merchant/loose/code/fetch/" + SPUtils.get(getActivity(), "merchantId", ""))
                .execute(new DialogCallback<LzyResponse<String>>(getActivity()) {

                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {
                        // With a body, its data string is passed to MemberLiveCodeActivity as
                        // "imgMemberLiveCodeUrl". A null response or body shows an error dialog
                        // with no detail text instead.
                        if (response != null && response.body() != null) {
                            String imgMemberLiveCodeUrl = response.body().data;
                            Intent intent = new Intent(getActivity(), MemberLiveCodeActivity.class);
                            intent.putExtra("imgMemberLiveCodeUrl", imgMemberLiveCodeUrl);
                            startActivity(intent);
                        } else {
                            DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error,
                                    "获取会员活码失败", "", "关闭", new DialogUtils.MyDialogInterface() {
                                        @Override
                                        public void determine(Dialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void cancel(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<String>> response) {
                        // The failure's info text from HttpExceptionUtils becomes the dialog
                        // message. Both dialog buttons only dismiss it.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error,
                                "获取会员活码失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                                    @Override
                                    public void determine(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void cancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
    }

    /**
     * 查询通知短信余额
     */
    private void getMsgBalance() {
        PostRequest<LzyResponse<MessageBean>> postRequest = OkGo.<LzyResponse<MessageBean>>post("https://api.laundry-service.example/xyjacc/soa/appApi/getMerchantMsgInfo")
                .tag(this);
        HttpParams params = new HttpParams();
        // The merchantId is read from SPUtils with an empty default and sent as a POST parameter.
        String merchantId = (String) SPUtils.get(getActivity(), "merchantId", "");
        params.put("merchantId", merchantId);
        postRequest.params(params);
        postRequest.execute(new JsonCallback<LzyResponse<MessageBean>>() {

            @Override
            public void onSuccess(Response<LzyResponse<MessageBean>> response) {
                // A count below 1 opens the SMS recharge screen. A count of 1 or more goes on to
                // fetch the member code, so that screen is reached only with a positive balance.
                if (response.body().getData().getCount() < 1) { // 通知短信余额为0时，跳转到短信充值
                    Intent intent = new Intent(getActivity(), MsgBalanceActivity.class);
                    startActivity(intent);
                } else { // 通知短信余额不为0时，跳转到获取会员活码
                    getCodeFetch();
                }
            }

            @Override
            public void onError(Response<LzyResponse<MessageBean>> response) {
                ToastUtils.showShort("查询通知短信余额失败，请重试！");
            }
        });
    }

}
