/*
 * Shows a paged, searchable list of orders fetched with an endTime one year before now, and draws
 * each order's hanger codes in up to four rows of the item layout. Swipes, search text, a
 * RESULT_OK return from OrderDeterMineActivity and a type-0 UpDataListEvent seen on resume all go
 * through onRefresh. onRefresh resets pageIndex to 1, cancels requests tagged with the activity
 * and calls onLoadMoreList to post the query. jsonCallback clears the list when page 1 arrives,
 * and updateUi appends each page and advances pageIndex. searchContext, search and isSearch are
 * shared by the text watcher and the callback, so a query typed during a load is replayed when
 * that load ends.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab2;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 历史订单列表：开单时间超过一年且已签收的订单
 */
public class HistoryOrderListActivity extends BaseActivity implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Swipe-to-refresh container; its spinner is switched on before the reloads started from
     * initData and onResume.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Backing list shared with commonAdapter; it is cleared only when page 1 succeeds and is
     * appended to by updateUi, so item clicks index into it directly.
     */
    private List<OrdersBean> orderList;
    private EmptyLayout mListView;
    private CommonAdapter commonAdapter;
    private ClearEditText mEditSearch;
    private TextView tv_statistics;
    /**
     * Query sent as the cpo parameter by onLoadMoreList; null or empty means no filter.
     */
    private String searchContext;//用于输入框属性
    /**
     * Set by onEvent when a type-0 UpDataListEvent arrives and consumed in onResume, so the reload
     * waits until the activity is visible again.
     */
    private boolean isEventBusList;
    /**
     * Taken from the launching intent and sent unchanged with every page request.
     */
    private String userId;

    /**
     * True while a search-triggered load is running; cleared when the response or an error
     * arrives.
     */
    private boolean isSearch;
    /**
     * Query typed while a search load was running; updateUi or onError moves it into searchContext
     * and refreshes, so only the latest pending text is replayed.
     */
    private String search;

    @Override
    public int getLayoutId() {
        return R.layout.common_search_empty_listview;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initUI() {
        // Registered here and unregistered in onDestroy; events only set a flag that onResume
        // reads.
        EventBus.getDefault().register(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mListView = (EmptyLayout) findViewById(R.id.lv_order);
        mEditSearch = (ClearEditText) findViewById(R.id.edit_search);
        tv_statistics = findViewById(R.id.tv_statistics);
        // Tells the user which orders this list holds; the shared layout's btn_history_order is
        // hidden on this screen.
        tv_statistics.setText("*开单时间超过一年，且已经被签收的订单");
        findViewById(R.id.btn_history_order).setVisibility(View.GONE);
        // Local variable that shadows the field: the intent's text goes straight into
        // searchContext and leaves the pending-query field untouched.
        String search = getIntent().getStringExtra("search");
        userId = getIntent().getStringExtra("userId");
        if (search != null) {
            searchContext = search;
            // The watcher is attached only below, so this setText does not reach MyTextWatcher and
            // the next line starts the load directly.
            mEditSearch.setText(searchContext);
            onRefresh();
        }
        mEditSearch.setHint("姓名/手机号/订单号");
        mEditSearch.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {

            @Override
            public void load(String content) {
                OkGo.getInstance().cancelTag(this);
                searchContext = content;
                // Stores the text as pending first; if no search load is running, it clears it
                // again and loads now, otherwise the text waits for updateUi or onError. Example:
                // typing "a" then quickly "ab" loads "a", keeps "ab" pending, then loads "ab" once
                // the "a" response arrives.
                HistoryOrderListActivity.this.search = content;
                if (!isSearch) {
                    OkLogger.i("-->可进入--》");
                    HistoryOrderListActivity.this.search = null;
                    isSearch = true;
                    onRefresh();
                } else {
                    OkLogger.i("-->正在加载--》");
                }
            }
        }));
        orderList = new ArrayList<>();
        // Each row uses item_list_common_delivery; convert rebinds rows that may be recycled, so
        // every view it touches is reset or set explicitly.
        commonAdapter = new CommonAdapter<OrdersBean>(this, orderList, R.layout.item_list_common_delivery) {


            @Override
            public void convert(ViewHolder helper, OrdersBean item) {
                LinearLayout ll_guapai = helper.getView(R.id.ll_guapai);
                LinearLayout ll_tiepai = helper.getView(R.id.ll_tiepai);
                LinearLayout ll_baipai = helper.getView(R.id.ll_baipai);
                LinearLayout ll_guadian = helper.getView(R.id.ll_guadian);

                LinearLayout ll_guapai_contain = helper.getView(R.id.ll_guapai_contain);
                LinearLayout ll_tiepai_contain = helper.getView(R.id.ll_tiepai_contain);
                LinearLayout ll_baipai_contain = helper.getView(R.id.ll_baipai_contain);
                LinearLayout ll_guadian_contain = helper.getView(R.id.ll_guadian_contain);
                helper.setVisibility(R.id.tv_desc, View.GONE);
                // Clears codes and hides rows left over from a recycled row before this order's
                // codes are added.
                ll_guapai.removeAllViews();
                ll_tiepai.removeAllViews();
                ll_baipai.removeAllViews();
                ll_guadian.removeAllViews();
                ll_guapai_contain.setVisibility(View.GONE);
                ll_tiepai_contain.setVisibility(View.GONE);
                ll_baipai_contain.setVisibility(View.GONE);
                ll_guadian_contain.setVisibility(View.GONE);
                //订单状态为16时不显示挂牌
                if (item.getStatus() != 16) {
                    // Each flag marks a row that already has its trailing "...", so the ellipsis
                    // is added once and no further codes go into that row.
                    boolean isGuapaiFull = false;
                    boolean isTiepaiFull = false;
                    boolean isBaipaiFull = false;
                    boolean isGuadianFull = false;
                    // Row capacity counts dividers: each code after the first adds a divider, so 7
                    // children means 4 codes in ll_guapai or ll_tiepai, 5 means 3 in ll_baipai and
                    // 3 means 2 in ll_guadian. The check runs at the top of each pass, so the
                    // "..." appears only when another clothes item, of any type, follows the one
                    // that filled the row.
                    for (ClothesBean clothesBean : item.getClothes()) {
                        //判断是此行是否已经放满，满了就展示...
                        if (ll_guapai.getChildCount() == 7 && !isGuapaiFull) {
                            TextView textView = new TextView(HistoryOrderListActivity.this);
                            textView.setText("...");
                            ll_guapai.addView(textView);
                            isGuapaiFull = true;
                        }
                        if (ll_tiepai.getChildCount() == 7 && !isTiepaiFull) {
                            TextView textView = new TextView(getApplicationContext());
                            textView.setText("...");
                            ll_tiepai.addView(textView);
                            isTiepaiFull = true;
                        }
                        if (ll_guadian.getChildCount() == 3 && !isGuadianFull) {
                            TextView textView = new TextView(getApplicationContext());
                            textView.setText("...");
                            ll_guadian.addView(textView);
                            isGuadianFull = true;
                        }
                        if (ll_baipai.getChildCount() == 5 && !isBaipaiFull) {
                            TextView textView = new TextView(getApplicationContext());
                            textView.setText("...");
                            ll_baipai.addView(textView);
                            isBaipaiFull = true;
                        }

                        //按挂牌类型把编号加到对应的行中，已满的行不再添加
                        if (clothesBean.getHangerCode() != null && clothesBean.getStatus() != 13 && clothesBean.getStatus() != 16) {
                            // Clothes with no hanger code or with status 13 or 16 add nothing. For
                            // the rest, ll stays null when the matching row is full or the hanger
                            // type is not 1 to 4, and then nothing is added.
                            String code = clothesBean.getHangerCode();
                            View v_line = null;
                            LinearLayout ll = null;
                            TextView textView = null;
                            switch (clothesBean.getHangerType()) {
                                case 1:
                                    //贴牌
                                    if (!isTiepaiFull) {
                                        v_line = createView();
                                        textView = createTextView(code);
                                        if (ll_tiepai_contain.getVisibility() == View.GONE) {
                                            ll_tiepai_contain.setVisibility(View.VISIBLE);
                                        }
                                        ll = ll_tiepai;
                                    }
                                    break;
                                case 2:
                                    //挂点
                                    if (!isGuadianFull) {
                                        v_line = createView();
                                        // ll_guadian entries show the region before the code,
                                        // separated by two spaces.
                                        code = clothesBean.getRegion() + "  " + code;
                                        textView = createTextView(code);
                                        if (ll_guadian_contain.getVisibility() == View.GONE) {
                                            ll_guadian_contain.setVisibility(View.VISIBLE);
                                        }
                                        ll = ll_guadian;
                                    }
                                    break;
                                case 3:
                                    //白牌
                                    if (!isBaipaiFull) {
                                        v_line = createView();
                                        StringBuilder stringBuilder = new StringBuilder();
                                        String getCode = item.getGetCode();
                                        String clothesCount = "" + item.getClothes().size();
                                        // Splits code using the length of getCode and the number
                                        // of digits in the clothes total. Example: getCode "A12",
                                        // 12 clothes and code "A12051" give length 5 and result 3,
                                        // so the text is "A12  05-1". Code "A1203" gives result 2
                                        // and "A12  0-3". A code at most one character longer than
                                        // getCode is shown as it is.
                                        int length = clothesCount.length() + getCode.length();
                                        int result = (code.length() - getCode.length());
                                        if (result == 2) {
                                            stringBuilder.append(code.substring(0, getCode.length()));
                                            stringBuilder.append("  ");
                                            stringBuilder.append(code.substring(getCode.length(), code.length() - 1));
                                            stringBuilder.append("-");
                                            stringBuilder.append(code.substring(code.length() - 1));
                                        } else if (result > 2) {
                                            stringBuilder.append(code.substring(0, getCode.length()));
                                            stringBuilder.append("  ");
                                            stringBuilder.append(code.substring(getCode.length(), length));
                                            stringBuilder.append("-");
                                            stringBuilder.append(code.substring(length));
                                        } else {
                                            stringBuilder.append(code);
                                        }
                                        SpannableString spannableString = new SpannableString(stringBuilder.toString());
                                        // Shrinks everything after the getCode prefix to 83% size;
                                        // Math.min keeps the start inside the text when the text
                                        // is shorter than getCode.
                                        spannableString.setSpan(new RelativeSizeSpan(0.83f), Math.min(getCode.length(), spannableString.length()), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        // createTextView supplies the layout and colour; the plain
                                        // code it sets is replaced by the styled text on the next
                                        // line.
                                        textView = createTextView(code);
                                        textView.setText(spannableString);
                                        if (ll_baipai_contain.getVisibility() == View.GONE) {
                                            ll_baipai_contain.setVisibility(View.VISIBLE);
                                        }
                                        ll = ll_baipai;
                                    }
                                    break;
                                default:
                                    //挂牌
                                    if (clothesBean.getHangerType() == 4) {
                                        if (!isGuapaiFull) {
                                            v_line = createView();
                                            textView = createTextView(code);
                                            if (ll_guapai_contain.getVisibility() == View.GONE) {
                                                ll_guapai_contain.setVisibility(View.VISIBLE);
                                            }
                                            ll = ll_guapai;
                                        }
                                    }
                                    break;
                            }
                            // setHangerCode adds the divider only when the row already has a
                            // child, so the divider made for a row's first code is not used.
                            if (ll != null) {
                                setHangerCode(ll, v_line, textView);
                            }
                            // view_line is hidden on every path through this loop and in the
                            // status-16 branch.
                            helper.setVisibility(R.id.view_line, View.GONE);
                        } else {
                            helper.setVisibility(R.id.view_line, View.GONE);
                        }
                    }
                } else {
                    helper.setVisibility(R.id.view_line, View.GONE);
                    ll_guapai_contain.setVisibility(View.GONE);
                    ll_tiepai_contain.setVisibility(View.GONE);
                    ll_baipai_contain.setVisibility(View.GONE);
                    ll_guadian_contain.setVisibility(View.GONE);
                }
                //隐藏金额显示和订单类型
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

                List<ClothesBean> items = item.getClothes();
                String contact = item.getContact();
                // A non-empty contact is appended to the phone number in full-width parentheses.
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
                // Status 4 through 12, or 16, hides the address line; other statuses show it
                // unless the empty-address check below hides it.
                if ((item.getStatus() >= 4 && item.getStatus() <= 12) || item.getStatus() == 16) {
                    helper.setVisibility(R.id.tv_address, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_address, View.VISIBLE);
                }
                // An empty or null address hides the line whatever the status above decided.
                if (item.getAddress() == null || item.getAddress().length() == 0) {
                    helper.setVisibility(R.id.tv_address, View.GONE);
                }
                // The text is set even when the line is hidden, so a recycled row never keeps a
                // previous order's address.
                helper.setText(R.id.tv_address, "地址：" + item.getAddress());
                if (item.getStatus() == 1) {//状态为1时显示预约时间、备注和下单距今的时间
                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);
                    if (item.getDesc() != null && item.getDesc().length() > 0) {
                        helper.setVisibility(R.id.tv_desc, View.VISIBLE);
                        helper.setText(R.id.tv_desc, "备注：" + item.getDesc());
                    } else {
                        helper.setVisibility(R.id.tv_desc, View.GONE);
                    }
                    // Any exception while reading or formatting the times, such as a missing time
                    // object, leaves the appointment text empty.
                    try {
                        helper.setText(R.id.tv_img_type, "预约时间：" + ToolsUtils.getData(item.getOrderStartTime().get$date())
                                + ToolsUtils.getTime(item.getOrderEndTime().get$date()));
                    } catch (Exception e) {
                        helper.setText(R.id.tv_img_type, "");
                    }
                    try {
                        helper.setVisibility(R.id.tv_time, View.VISIBLE);
                        // Shows how long ago the order was created; a failure hides the line.
                        helper.setText(R.id.tv_time, DateUtils.fromToday(ToolsUtils.getDateType(item.getCreateTime().get$date())));
                    } catch (Exception e) {
                        helper.setVisibility(R.id.tv_time, View.GONE);
                    }
                } else if (item.getStatus() == 2) {
                    // Status 2 shows the appointment window without the time since creation.
                    helper.setVisibility(R.id.tv_time, View.GONE);
                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);
                    try {
                        helper.setText(R.id.tv_img_type, "预约时间：" + ToolsUtils.getData(item.getOrderStartTime().get$date())
                                + ToolsUtils.getTime(item.getOrderEndTime().get$date()));
                    } catch (Exception e) {
                    }
                } else if (item.getStatus() == 21) {
                    // Status 21 shows the time from getPreCReceivedTime instead of an appointment
                    // window.
                    helper.setVisibility(R.id.tv_time, View.GONE);
                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);
                    try {
                        helper.setText(R.id.tv_img_type, "待开单时间：" + ToolsUtils.getData(item.getPreCReceivedTime().get$date()));
                    } catch (Exception e) {
                    }

                } else {
                    // Every other status shows the open time from getCReceivedTime.
                    helper.setVisibility(R.id.tv_time, View.GONE);
                    try {
                        helper.setText(R.id.tv_img_type, "开单：" + ToolsUtils.getData(item.getCReceivedTime().get$date()));
                    } catch (Exception e) {
                    }
                }
                if (items != null) {
                    if (items.size() != 0) {
                        helper.setVisibility(R.id.tv_goods_counts, View.VISIBLE);
                        String countall = "衣物：" + items.size() + "件";
                        // For status 13 or 10, counts the clothes whose status is neither 13 nor
                        // 16. Example: 5 clothes with 2 in status 13 give "衣物：5件（剩3件）", the first
                        // part in color_text and the suffix in red; if none are excluded, the
                        // plain total is shown.
                        if (item.getStatus() == 13 || item.getStatus() == 10) {
                            int count = 0;
                            for (ClothesBean clothesBean : items) {
                                if (!(clothesBean.getStatus() == 13 || clothesBean.getStatus() == 16)) {
                                    count++;
                                }
                            }
                            if (count != items.size()) {
                                SpannableString shder = new SpannableString(countall + "（剩" + count + "件）");
                                shder.setSpan(new ForegroundColorSpan(HistoryOrderListActivity.this.getResources().getColor(R.color.color_text)), 0, countall.length(), Spannable
                                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                                shder.setSpan(new ForegroundColorSpan(HistoryOrderListActivity.this.getResources().getColor(R.color.red)), countall.length(),
                                        shder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                helper.setText(R.id.tv_goods_counts, shder);
                            } else {
                                helper.setText(R.id.tv_goods_counts, countall);
                            }
                        } else {
                            helper.setText(R.id.tv_goods_counts, countall);
                        }
                    } else {
                        helper.setVisibility(R.id.tv_goods_counts, View.GONE);
                    }
                } else {
                    helper.setVisibility(R.id.tv_goods_counts, View.GONE);
                }
                // tv_order_create is always hidden in this list.
                helper.setVisibility(R.id.tv_order_create, View.GONE);
            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions past the last loaded order, so a click can never index beyond
                // orderList.
                if (position > orderList.size() - 1) {
                    return;
                }
                Intent intent = new Intent(HistoryOrderListActivity.this, OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", true);
                // Opens the order by its object id; request code 26 is matched in onActivityResult
                // to reload after a successful return.
                intent.putExtra("orderId", orderList.get(position).get_id().get$oid());
                startActivityForResult(intent, 26);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // Registers this activity for load-more callbacks; onLoadMoreList requests whichever page
        // pageIndex points at.
        mListView.setOnMoreListViewListener(this, refreshLayout);
    }

    @Override
    public void initData() {
        setToolBarTitle("历史订单");
        refreshLayout.setRefreshing(true);
        // Shows the spinner while the first page loads.
        onRefresh();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the detail screen reloads from page 1.
        if (requestCode == 26 && resultCode == RESULT_OK) {
            onRefresh();
        }
    }

    /**
     * 把挂牌编号加入到行中，非第一个编号前加一条间隔线
     */
    private void setHangerCode(LinearLayout linearLayout, View v_line, TextView tv) {
        // A row's first child gets no divider; each later code is preceded by the divider passed
        // in.
        if (linearLayout.getChildCount() >= 1) {
            linearLayout.addView(v_line);
        }
        linearLayout.addView(tv);
    }

    /**
     * 创建挂牌编号的textview样式
     */
    private TextView createTextView(String code) {
        // Codes are centred with 8dp side margins and 17sp text in color_title.
        TextView tv = new TextView(getApplicationContext());
        tv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(DisplayUtils.dip2px(getApplicationContext(), 8), 0, DisplayUtils.dip2px(getApplicationContext(), 8), 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        tv.setLayoutParams(params);
        tv.setTextColor(getResources().getColor(R.color.color_title));
        tv.setTextSize(17);
        tv.setText(code);
        return tv;
    }

    /**
     * 创建挂牌之间间隔线的样式
     */
    private View createView() {
        View view = new View(getApplicationContext());
        // A 1dp-wide divider as tall as the row, in view_bg.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(getApplicationContext(), 1f), ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setBackgroundColor(getResources().getColor(R.color.view_bg));
        return view;
    }

    /**
     * Next page to request: onRefresh resets it to 1, each successful load advances it, and a
     * failed load leaves it unchanged, so the same page is requested again.
     */
    private int pageIndex = 1;

    private void updateUi(List<OrdersBean> orders) {
        //每次加载成功后pageIndex指向下一页
        pageIndex++;
        orderList.addAll(orders);
        commonAdapter.notifyDataSetChanged();
        // Passes the next page number and this page's size to the list view.
        mListView.loadMore(pageIndex, orders.size());
        OkLogger.i("-->加载结束");
        // Ends the search load; a query typed in the meantime is loaded now from page 1.
        isSearch = false;
        if (search != null) {
            searchContext = search;
            search = null;
            onRefresh();
            OkLogger.i("-->在加载--》");
        }
    }

    /**
     * OkGo calls onFinish after onSuccess or onError, which turns the spinner off.
     */
    JsonCallback jsonCallback = new JsonCallback<LzyResponse<OrderListBean>>() {

        @Override
        public synchronized void onSuccess(Response<LzyResponse<OrderListBean>> response) {
            // Page 1 replaces the list: old orders are dropped and the list view's clearAll runs
            // before the new page is appended.
            if (pageIndex == 1) {
                orderList.clear();
                mListView.clearAll();
                commonAdapter.notifyDataSetInvalidated();
            }
            // Hands this page's orders to updateUi, which appends them and advances pageIndex.
            updateUi(response.body().getData().getOrders());
        }


        @Override
        public void onError(Response<LzyResponse<OrderListBean>> response) {
            super.onError(response);
            // A failure also ends the search load and replays any pending query, but leaves
            // pageIndex unchanged.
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
    public void onLoadMoreList() {
        new Date();
        // Requests only orders up to one year before now: the end time is the current time minus
        // one year, formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());        //设置参数时间

        c.add(Calendar.YEAR, -1);        //把日期往前推一年
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTime = format.format(c.getTime());
        HttpParams params = new HttpParams();
        params.put("sortType", 2);
        // The search text is sent as cpo only when it is non-empty, so clearing the box drops the
        // filter.
        if (searchContext != null && searchContext.length() > 0) {
            params.put("cpo", searchContext);
        }
        params.put("userId", userId);
        params.put("pageIndex", pageIndex);
        params.put("endTime", endTime);
        // Tagged with the activity so that onRefresh can cancel an in-flight page before starting
        // over.
        OkGo.<LzyResponse<OrderListBean>>post("https://api.laundry.example/acc/soa/appApi/getBakOrderByList")
                .tag(this)
                .params(params)
                .execute(jsonCallback);
    }

    @Override
    public void onDestroy() {
        // Unregisters before teardown to match the register call in initUI.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 通知列表刷新
     */
    @Subscribe
    public void onEvent(UpDataListEvent event) {
        // Only type 0 marks the list stale; the reload itself waits for onResume.
        if (event.getType() == 0) {
            isEventBusList = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isEventBusList) {
            isEventBusList = false;
            // Turns the spinner on before reloading the first page.
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public synchronized void onRefresh() {
        // Cancels requests tagged with the activity so an earlier page cannot arrive after the
        // reset to 1 and be appended to the new first page.
        pageIndex = 1;
        OkGo.getInstance().cancelTag(this);
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }
}
