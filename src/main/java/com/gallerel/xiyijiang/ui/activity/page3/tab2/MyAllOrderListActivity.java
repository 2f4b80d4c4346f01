/*
 * Lists a user's orders across a fixed set of statuses in a paged, pull-to-refresh list with a
 * search box, and opens an order's detail screen on tap. onRefresh resets paging state, cancels
 * this screen's pending requests and calls onLoadMoreList, which posts the page number, search
 * text and history page; jsonCallback clears the list when page 1 arrives, tracks history paging
 * and passes the orders to updateUi, which appends them and advances pageIndex. Search text typed
 * while a search request is running is kept in search and replayed once that request succeeds or
 * fails, so only the latest text is fetched next. Each row shows clothes hanger codes in four
 * capped rows plus phone, address, time and count lines chosen by order status. A list-update
 * event or a successful return from the detail screen starts a fresh load, the event one deferred
 * to onResume.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab2;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.MyTextWatcher;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * MoreListView calls onLoadMoreList when the next page is wanted, and the swipe layout calls
 * onRefresh on pull-down.
 */
public class MyAllOrderListActivity extends BaseActivity implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {
    private List<OrdersBean> orderList;
    private CommonAdapter commonAdapter;
    private SwipeRefreshLayout refreshLayout;
    private EmptyLayout mListView;
    /**
     * Number of the next page to request; it is 1 only before the first page of a load has
     * arrived, which is how onSuccess knows to replace the list instead of extending it.
     */
    private int pageIndex = 1;
    /**
     * Set true only by the search watcher just before it refreshes, and cleared in updateUi or
     * onError when that request ends; while true, newly typed text is parked in search instead of
     * starting another request.
     */
    private boolean isSearch;
    /**
     * Set by onEvent and consumed by onResume, so an update event received while this screen is in
     * the background refreshes the list once on return.
     */
    private boolean isEventBusList;
    private ClearEditText mEditSearch;
    /**
     * Query sent as the cpo parameter; null or empty sends no filter.
     */
    private String searchContext;
    /**
     * Latest search text waiting to be replayed after the running request; null when nothing is
     * pending.
     */
    private String search;

    private boolean containHistory = false;//是否包含历史
    /**
     * Sent only while the server reports that results contain history; it goes up by one on each
     * such response and falls back to 1 on any other.
     */
    private int historyPageIndex = 1;

    private TextView tv_statistics;

    @Override
    public int getLayoutId() {
        return R.layout.common_search_empty_listview;
    }

    @Override
    public void initUI() {
        EventBus.getDefault().register(this);
        refreshLayout = findViewById(R.id.refreshLayout);
        mListView = findViewById(R.id.lv_order);
        mEditSearch = findViewById(R.id.edit_search);
        tv_statistics = findViewById(R.id.tv_statistics);
        // The shared layout also holds a statistics line and a history button, which this screen
        // hides.
        tv_statistics.setVisibility(View.GONE);
        findViewById(R.id.btn_history_order).setVisibility(View.GONE);
        // This local, not the field of the same name, holds the query passed by the launching
        // screen; when present it is shown in the box and loaded at once.
        String search = getIntent().getStringExtra("search");
        if (search != null) {
            searchContext = search;
            mEditSearch.setText(searchContext);
            onRefresh();
        }
        mEditSearch.setHint("手机号/订单号");
        mEditSearch.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
            @Override
            public void load(String str) {
                OkGo.getInstance().cancelTag(this);
                searchContext = str;
                // The text is stored as pending first; if no search is running it is cleared again
                // right away, because the refresh below already reads searchContext.
                MyAllOrderListActivity.this.search = searchContext;
                if (!isSearch) {
                    OkLogger.i("-->可进入--》");
                    MyAllOrderListActivity.this.search = null;
                    isSearch = true;
                    onRefresh();
                } else {
                    OkLogger.i("-->正在加载--》");
                }
            }
        }, refreshLayout));
        orderList = new ArrayList<>();
        commonAdapter = new CommonAdapter<OrdersBean>(this, orderList, R.layout.item_list_common_delivery) {
            @Override
            public void convert(ViewHolder helper, OrdersBean item) {
                LinearLayout ll_guapai = helper.getView(R.id.ll_guapai);//挂牌
                LinearLayout ll_tiepai = helper.getView(R.id.ll_tiepai);//帖牌
                LinearLayout ll_baipai = helper.getView(R.id.ll_baipai);//摆牌
                LinearLayout ll_guadian = helper.getView(R.id.ll_guadian);//挂点
                LinearLayout ll_guapai_contain = helper.getView(R.id.ll_guapai_contain);//挂牌
                LinearLayout ll_tiepai_contain = helper.getView(R.id.ll_tiepai_contain);//帖牌
                LinearLayout ll_baipai_contain = helper.getView(R.id.ll_baipai_contain);//摆牌
                LinearLayout ll_guadian_contain = helper.getView(R.id.ll_guadian_contain);//挂点
                // Every child row and section is reset before binding, so a row view bound again
                // does not keep codes or lines from an earlier order.
                helper.setVisibility(R.id.tv_desc, View.GONE);
                ll_guapai.removeAllViews();
                ll_tiepai.removeAllViews();
                ll_baipai.removeAllViews();
                ll_guadian.removeAllViews();
                ll_guapai_contain.setVisibility(View.GONE);
                ll_tiepai_contain.setVisibility(View.GONE);
                ll_baipai_contain.setVisibility(View.GONE);
                ll_guadian_contain.setVisibility(View.GONE);
                // Orders with status 16 show no hanger codes at all, and every code section stays
                // hidden.
                if (item.getStatus() != 16) {
                    boolean guapai = false;
                    boolean baipai = false;
                    boolean tiepai = false;
                    boolean guadian = false;
                    for (ClothesBean clothesBean : item.getClothes()) {
                        TextView textOmit;
                        // Each row holds codes separated by dividers, so n codes make 2n-1
                        // children: 7 children means 4 hanger-tag codes, 3 means 2 hook codes, 5
                        // means 3 rack codes. The check runs before each later clothes item, adds
                        // "..." once (the count then passes the limit) and sets the flag that
                        // blocks further codes of that type.
                        if (ll_guapai.getChildCount() == 7) {
                            textOmit = new TextView(MyAllOrderListActivity.this);
                            textOmit.setText("...");
                            ll_guapai.addView(textOmit);
                            guapai = true;
                        }
                        if (ll_tiepai.getChildCount() == 7) {
                            textOmit = new TextView(MyAllOrderListActivity.this.getApplicationContext());
                            textOmit.setText("...");
                            ll_tiepai.addView(textOmit);
                            tiepai = true;
                        }
                        if (ll_guadian.getChildCount() == 3) {
                            textOmit = new TextView(MyAllOrderListActivity.this.getApplicationContext());
                            textOmit.setText("...");
                            ll_guadian.addView(textOmit);
                            guadian = true;
                        }
                        if (ll_baipai.getChildCount() == 5) {
                            textOmit = new TextView(MyAllOrderListActivity.this.getApplicationContext());
                            textOmit.setText("...");
                            ll_baipai.addView(textOmit);
                            baipai = true;
                        }
                        // Clothes without a hanger code, or with status 13 or 16, add nothing to
                        // any row.
                        if (clothesBean.getHangerCode() == null || clothesBean.getStatus() == 13 || clothesBean.getStatus() == 16) {
                            helper.setVisibility(R.id.view_line, View.GONE);
                            continue;
                        }
                        String hangerCode = clothesBean.getHangerCode();
                        View view;
                        TextView textView;
                        // Hanger type picks the row: 4 for hanging tags, 2 for hooks, 1 for stuck
                        // tags and 3 for racks; other types add nothing.
                        switch (clothesBean.getHangerType()) {
                            case 4://挂牌
                                if (!guapai) {
                                    view = createView();
                                    textView = createTextView(hangerCode);
                                    if (ll_guapai_contain.getVisibility() == View.GONE)
                                        ll_guapai_contain.setVisibility(View.VISIBLE);
                                    setHangerCode(ll_guapai, view, textView);
                                }
                                break;
                            case 2://挂点
                                if (!guadian) {
                                    view = createView();
                                    // Hook codes are prefixed with the clothes item's region, two
                                    // spaces apart.
                                    hangerCode = clothesBean.getRegion() + "  " + hangerCode;
                                    textView = createTextView(hangerCode);
                                    if (ll_guadian_contain.getVisibility() == View.GONE)
                                        ll_guadian_contain.setVisibility(View.VISIBLE);
                                    setHangerCode(ll_guadian, view, textView);
                                }
                                break;
                            case 1://帖牌
                                if (!tiepai) {
                                    view = createView();
                                    textView = createTextView(hangerCode);
                                    if (ll_tiepai_contain.getVisibility() == View.GONE)
                                        ll_tiepai_contain.setVisibility(View.VISIBLE);
                                    setHangerCode(ll_tiepai, view, textView);
                                }
                                break;
                            case 3: //摆牌
                                if (!baipai) {
                                    view = createView();
                                    // The rack code is split by lengths. With getCode "A12" and 5
                                    // clothes, groupLength is 4; a code "A1252" (two longer)
                                    // becomes "A12  5-2", a code "A12513" becomes "A12  5-13", and
                                    // a code no more than one character longer than getCode is
                                    // shown unchanged.
                                    StringBuilder stringBuilder = new StringBuilder();
                                    String getCode = item.getGetCode();
                                    String size = item.getClothes().size() + "";
                                    int groupLength = getCode.length() + size.length();
                                    int diffLength = hangerCode.length() - getCode.length();
                                    if (diffLength == 2) {
                                        stringBuilder.append(hangerCode.substring(0, getCode.length()));
                                        stringBuilder.append("  ");
                                        stringBuilder.append(hangerCode.substring(getCode.length(), hangerCode.length() - 1));
                                        stringBuilder.append("-");
                                        stringBuilder.append(hangerCode.substring(hangerCode.length() - 1));
                                    } else if (diffLength > 2) {
                                        stringBuilder.append(hangerCode.substring(0, getCode.length()));
                                        stringBuilder.append("  ");
                                        stringBuilder.append(hangerCode.substring(getCode.length(), groupLength));
                                        stringBuilder.append("-");
                                        stringBuilder.append(hangerCode.substring(groupLength));
                                    } else {
                                        stringBuilder.append(hangerCode);
                                    }
                                    SpannableString spannableString = new SpannableString(stringBuilder.toString());
                                    // Everything after the first getCode-length characters is
                                    // drawn at 83% size; Math.min keeps the span start inside the
                                    // text when the unchanged code is shorter than getCode.
                                    spannableString.setSpan(new RelativeSizeSpan(0.83f), Math.min(getCode.length(), spannableString.length()), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // The view is created with the plain code only for its
                                    // styling; its text is then replaced by the sized span.
                                    textView = createTextView(hangerCode);
                                    textView.setText(spannableString);
                                    if (ll_baipai_contain.getVisibility() == View.GONE)
                                        ll_baipai_contain.setVisibility(View.VISIBLE);
                                    setHangerCode(ll_baipai, view, textView);
                                }
                                break;
                            default:
                                break;
                        }
                        helper.setVisibility(R.id.view_line, View.GONE);
                    }
                } else {
                    helper.setVisibility(R.id.view_line, View.GONE);
                    ll_guapai_contain.setVisibility(View.GONE);
                    ll_tiepai_contain.setVisibility(View.GONE);
                    ll_baipai_contain.setVisibility(View.GONE);
                    ll_guadian_contain.setVisibility(View.GONE);
                }
                helper.setVisibility(R.id.tv_pay, View.GONE);
                helper.setVisibility(R.id.tv_type, View.GONE);
                helper.setText(R.id.tv_orderid, "订单编号：" + item.getOrderNo());
                boolean urgent = item.isUrgent();
                int status = item.getStatus();
                // The urgent tag shows only for urgent orders whose status is below 16.
                if (urgent && status < 16) {
                    helper.setVisibility(R.id.urgent_tag, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.urgent_tag, View.GONE);
                }
                item.getClothes();
                String contact = item.getContact();
                // The contact name is added in brackets after the phone number only when it is
                // non-empty.
                if (contact != null && contact.length() > 0) {
                    helper.setText(R.id.tv_phone, "手机：" + item.getPhone() + "（" + contact + "）");
                } else {
                    helper.setText(R.id.tv_phone, "手机：" + item.getPhone());
                }
                if (item.getWashingMarks() != null) {
                    helper.setVisibility(R.id.washingMarks, View.VISIBLE);
                    helper.setText(R.id.washingMarks, "水洗唛编号：" + item.getWashingMarks());
                } else {
                    helper.setVisibility(R.id.washingMarks, View.GONE);
                }
                // The address line shows only for a non-empty address outside the statuses hidden
                // here.
                if ((item.getStatus() >= 4 && item.getStatus() <= 12) || item.getStatus() == 16) {
                    helper.setVisibility(R.id.tv_address, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_address, View.VISIBLE);
                }
                if (item.getAddress() == null || item.getAddress().length() == 0) {
                    helper.setVisibility(R.id.tv_address, View.GONE);
                }
                // The address text is set even when the line is hidden, so an empty address shows
                // as "地址：null" only if some other path makes the line visible.
                helper.setText(R.id.tv_address, "地址：" + item.getAddress());
                // Status picks the time line: 1 shows the booking window, remark and a relative
                // creation time; 2 shows only the booking window; 21 shows the pending time; any
                // other status shows the order-received time.
                if (item.getStatus() == 1) {
                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);
                    if (item.getDesc() != null && item.getDesc().length() > 0) {//备注
                        helper.setVisibility(R.id.tv_desc, View.VISIBLE);
                        helper.setText(R.id.tv_desc, "备注：" + item.getDesc());
                    } else {
                        helper.setVisibility(R.id.tv_desc, View.GONE);
                    }
                    // A missing time object throws inside this try, and the text is then cleared.
                    try {
                        // The booking window is the start date from ToolsUtils.getData followed
                        // directly by the end time from ToolsUtils.getTime.
                        helper.setText(R.id.tv_img_type, "预约时间：" + ToolsUtils.getData(item.getOrderStartTime().get$date()) + ToolsUtils.getTime(item.getOrderEndTime().get$date()));
                    } catch (Exception e) {
                        helper.setText(R.id.tv_img_type, "");
                    }
                    try {
                        helper.setVisibility(R.id.tv_time, View.VISIBLE);
                        // Creation time is turned into a date and passed to DateUtils.fromToday;
                        // if any step throws, the line is hidden instead.
                        helper.setText(R.id.tv_time, DateUtils.fromToday(ToolsUtils.getDateType(item.getCreateTime().get$date())));
                    } catch (Exception e) {
                        helper.setVisibility(R.id.tv_time, View.GONE);
                    }
                } else if (item.getStatus() == 2) {
                    helper.setVisibility(R.id.tv_time, View.GONE);
                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);
                    try {
                        helper.setText(R.id.tv_img_type, "预约时间：" + ToolsUtils.getData(item.getOrderStartTime().get$date()) + ToolsUtils.getTime(item.getOrderEndTime().get$date()));
                    } catch (Exception e) {
                        helper.setText(R.id.tv_img_type, "");
                    }
                } else if (item.getStatus() == 21) {//status=21  为待开单
                    helper.setVisibility(R.id.tv_time, View.GONE);
                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);
                    try {
                        helper.setText(R.id.tv_img_type, "待开单时间：" + ToolsUtils.getData(item.getPreCReceivedTime().get$date()));
                    } catch (Exception e) {
                    }
                } else {
                    helper.setVisibility(R.id.tv_time, View.GONE);
                    try {
                        helper.setText(R.id.tv_img_type, "开单：" + ToolsUtils.getData(item.getCReceivedTime().get$date()));
                    } catch (Exception e) {
                    }
                }
                // The clothes count line shows only when the recorded count string is non-empty.
                if (StringUtils.isEmpty(item.getRecordClothesCount())) {
                    helper.setVisibility(R.id.tv_goods_counts, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_goods_counts, View.VISIBLE);
                    helper.setText(R.id.tv_goods_counts, "衣物：" + item.getRecordClothesCount() + "件");
                }
                helper.setVisibility(R.id.tv_order_create, View.GONE);
            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the last order are ignored, so a tap on any extra row below the
                // data opens nothing.
                if (position > orderList.size() - 1)
                    return;
                Intent intent = new Intent(MyAllOrderListActivity.this, OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", true);
                intent.putExtra("orderId", orderList.get(position).get_id().get$oid());
                // Request code 26 is matched in onActivityResult, which reloads the list when the
                // detail screen returns RESULT_OK.
                startActivityForResult(intent, 26);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        mListView.setOnMoreListViewListener(this, refreshLayout);
    }

    private String userId;

    @Override
    public void initData() {
        setToolBarTitle("全部订单");
        // The user id read here is sent with every page request.
        userId = getIntent().getStringExtra("userId");
        // The spinner is shown before the first load, and jsonCallback.onFinish hides it whether
        // the request succeeds or fails.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 26 && resultCode == RESULT_OK) {
            onRefresh();
        }
    }

    /**
     * A divider goes before every code but the first, giving code, divider, code, the layout the
     * ellipsis counts in convert depend on.
     */
    private void setHangerCode(LinearLayout ll, View view, TextView textView) {
        if (ll.getChildCount() >= 1)
            ll.addView(view);
        ll.addView(textView);
    }

    /**
     * Code labels are centred, 17sp, with 8dp margins on each side.
     */
    private TextView createTextView(String hangerCode) {
        TextView textView = new TextView(getApplicationContext());
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DisplayUtils.dip2px(getApplicationContext(), 8), 0, DisplayUtils.dip2px(getApplicationContext(), 8), 0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(getResources().getColor(R.color.color_title));
        textView.setTextSize(17);
        textView.setText(hangerCode);
        return textView;
    }

    private View createView() {
        View view = new View(getApplicationContext());
        // Dividers are 1dp wide and as tall as their row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(getApplicationContext(), 1), ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(getResources().getColor(R.color.view_bg));
        return view;
    }

    /**
     * 刷新的updateUi
     */
    private void updateUi(List<OrdersBean> ordersBeen) {
        // The page index moves forward only after a page arrives, so a failed request asks for the
        // same page again.
        pageIndex++;
        orderList.addAll(ordersBeen);
        commonAdapter.notifyDataSetChanged();
        mListView.loadMore(pageIndex, ordersBeen.size());
        OkLogger.i("-->加载结束");
        isSearch = false;
        // Text parked while this request ran becomes the new query and starts a fresh load from
        // page 1.
        if (search != null) {
            searchContext = search;
            search = null;
            onRefresh();
            OkLogger.i("-->在加载--》");
        }
    }

    JsonCallback<LzyResponse<OrderListBean>> jsonCallback = new JsonCallback<LzyResponse<OrderListBean>>() {

        @Override
        public synchronized void onSuccess(Response<LzyResponse<OrderListBean>> response) {
            // Page 1 means a new load, so old orders are dropped before the new ones are added.
            if (pageIndex == 1) {
                orderList.clear();
                mListView.clearAll();
                commonAdapter.notifyDataSetInvalidated();
            }

            // The server's history flag decides whether the next request includes
            // historyPageIndex. For example, two responses in a row with the flag set take the
            // index from 1 to 3, and a later response without it resets it to 1.
            containHistory = response.body().getData().isContainHistory();
            OkLogger.i("containHistory====" + containHistory);

            if (!containHistory) {
                historyPageIndex = 1;
            } else {
                historyPageIndex++;
            }

            updateUi(response.body().getData().getOrders());
        }

        @Override
        public void onError(Response<LzyResponse<OrderListBean>> response) {
            super.onError(response);
            // Failure also ends the running search and replays any text parked meanwhile, so
            // typing is not lost when a request fails.
            isSearch = false;
            if (search != null) {
                searchContext = search;
                search = null;
                onRefresh();
            }
        }

        @Override
        public synchronized void onFinish() {
            super.onFinish();
            refreshLayout.setRefreshing(false);

        }


    };

    @Override
    public void onLoadMoreList() {//加载更多
        HttpParams httpParams = new HttpParams();
        httpParams.put("sortType", 2);
        // The search filter is added only for non-empty text, so clearing the box loads the
        // unfiltered list.
        if (searchContext != null && searchContext.length() > 0) {
            httpParams.put("cpo", searchContext);
        }
        // The history page is sent only while the last response reported history.
        if (containHistory) {
            httpParams.put("historyPageIndex", historyPageIndex);
        }
        // The status list is fixed, so every order status in it is fetched together.
        httpParams.put("status", "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,21,22,24,30,31");
        httpParams.put("sortType", 1);

        httpParams.put("userId", userId);
        httpParams.put("pageIndex", pageIndex);
        OkGo.<LzyResponse<OrderListBean>>post("https://api.laundry-app.example/xyjacc/soa/appApi/getOrderListByStatus")
                .tag(this)
                .params(httpParams)
                .execute(jsonCallback);
    }

    @Override
    public void onDestroy() {
        //注销、取消注册事件
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpDataListEvent updata) {
        // Only events of type 0 mark the list for reload; other types are ignored here.
        if (updata.getType() == 0) {
            isEventBusList = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so a single event causes a single reload.
        if (isEventBusList) {
            isEventBusList = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public synchronized void onRefresh() {
        // Paging and history state are reset and earlier requests cancelled before page 1 is asked
        // for, so a late response from an old load cannot be appended to the new list.
        pageIndex = 1;
        containHistory = false;
        historyPageIndex = 1;
        OkGo.getInstance().cancelTag(this);
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }
}
