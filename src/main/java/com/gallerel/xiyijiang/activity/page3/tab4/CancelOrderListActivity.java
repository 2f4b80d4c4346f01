/*
 * Shows a paged, searchable list of orders fetched with status "10,11", and opens
 * StartCompensateActivity with the tapped order. Each row shows contact, creation time, clothes
 * count and hanger codes grouped into four rows by hanger type. Loads start from pull-to-refresh,
 * load-more, startLoading, debounced search text, or an UpDataListEvent of type 5, which is held
 * until onResume. onRefresh resets pageIndex to 1 and calls loadOrders. The single shared
 * orderCallback clears the list when it sees page 1 and hands the page to appendOrders. The
 * loading and pendingKeyword fields hold back a search typed during a running load and replay the
 * latest keyword once it ends.
 */
package com.gallerel.xiyijiang.activity.page3.tab4;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.a_2;
import com.a.a.h.c;
import com.a.a.h.e;
import com.a.a.j.d;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.DebounceTextWatcher;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.DensityUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CancelOrderListActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, MoreListView.OnLoadMoreListener {
    private SwipeRefreshLayout swipeRefresh;
    private EmptyLayout emptyLayout;
    /**
     * Next page to request. onRefresh sets it to 1 and appendOrders increments it, so
     * orderCallback reads 1 as "this response is a first page".
     */
    private int pageIndex = 1;
    private List<OrdersBean> orders;
    private CommonAdapter adapter;
    private EditText searchInput;
    private TextView statisticsView;
    /**
     * Set only by the search listener. Cleared in appendOrders and in orderCallback's no-argument
     * a(), which lets the next search start at once.
     */
    private boolean loading;
    /**
     * Set by onEvent and consumed in onResume, so a reload requested by an event runs only when
     * this screen resumes.
     */
    private boolean refreshPending;
    /**
     * Sent as "cpo" by loadOrders when it is non-empty. An empty or null value requests the list
     * without a search filter.
     */
    private String searchKeyword;
    /**
     * Latest keyword typed while a load was running. Null means nothing is queued, and a newer
     * keyword overwrites an older one.
     */
    private String pendingKeyword;


    @Override
    public void initViews() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        emptyLayout = (EmptyLayout) findViewById(R.id.lv_order);
        searchInput = (EditText) findViewById(R.id.edit_search);
        statisticsView = (TextView) findViewById(R.id.tv_statistics);
        statisticsView.setVisibility(View.VISIBLE);
        statisticsView.setText("该列表展示所有已挂牌订单，请查看赔返列表！");
        searchInput.setHint("姓名、手机号、订单编号");

        searchInput.addTextChangedListener(new DebounceTextWatcher(new DebounceTextWatcher.DebounceListener() {
            @Override
            public void onTextChanged(String message) {
                a_2.a().a(this);
                // Both fields take the text. If no load is running, pendingKeyword is cleared
                // immediately so it is not replayed later. Example: typing "ab" while page 1 loads
                // leaves pendingKeyword "ab"; when the page arrives, searchKeyword becomes "ab"
                // and onRefresh runs once more.
                searchKeyword = message;
                pendingKeyword = message;
                if (!loading) {
                    d.a("-->可进入--》");
                    pendingKeyword = null;
                    loading = true;
                    onRefresh();
                } else {
                    d.a("-->正在加载--》");
                }
            }
        }));
    }

    @Override
    public void initData() {
        String inTitle = getIntent().getStringExtra("title");
        setToolbarTitle(inTitle);
        setToolbarTitle(inTitle);
        orders = new ArrayList<>();
        // Paired with the unregister in onDestroy. The activity must stay registered for onEvent
        // to receive UpDataListEvent.
        EventBus.getDefault().register(this);
        adapter = new CommonAdapter<OrdersBean>(this, orders, R.layout.item_list_common) {
            @Override
            public void convert(ViewHolder viewHolder, OrdersBean orders) {
                // Rows are recycled, so every view that convert may show is set or hidden again on
                // each call.
                viewHolder.setVisibility(R.id.tv_type, View.GONE);
                viewHolder.setText(R.id.tv_orderid, "订单编号: " + orders.getOrderNo());
                List<ClothesBean> clothes = orders.getClothes();
                StringBuffer str = new StringBuffer();
                // Builds the phone text, adding the contact in full-width parentheses only when it
                // is non-empty. A null phone with a contact gives just the parenthesized contact.
                String phone = orders.getPhone();
                if (phone != null)
                    str.append(phone);
                String contact = orders.getContact();
                if (contact != null && contact.length() > 0)
                    str.append("（" + contact + "）");
                viewHolder.setText(R.id.tv_phone, "手机: " + str.toString());
                viewHolder.setText(R.id.tv_img_type, "开单: " + DateUtils.formatDateTime(orders.getCreateTime().get$date()));
                // A null clothes list counts as 0 items here, and as an empty list in the loop
                // below.
                viewHolder.setText(R.id.tv_goods_counts, "衣物: " + (clothes == null ? 0 : clothes.size()) + "件");
                //隐藏状态
                viewHolder.setVisibility(R.id.tv_order_create, View.GONE);
                viewHolder.setVisibility(R.id.tv_time, View.GONE);
                LinearLayout ll_guapai = (LinearLayout) viewHolder.getView(R.id.ll_guapai);
                LinearLayout ll_tiepai = (LinearLayout) viewHolder.getView(R.id.ll_tiepai);
                LinearLayout ll_baipai = (LinearLayout) viewHolder.getView(R.id.ll_baipai);
                LinearLayout ll_guadian = (LinearLayout) viewHolder.getView(R.id.ll_guadian);

                LinearLayout ll_guapai_contain = (LinearLayout) viewHolder.getView(R.id.ll_guapai_contain);
                LinearLayout ll_tiepai_contain = (LinearLayout) viewHolder.getView(R.id.ll_tiepai_contain);
                LinearLayout ll_baipai_contain = (LinearLayout) viewHolder.getView(R.id.ll_baipai_contain);
                LinearLayout ll_guadian_contain = (LinearLayout) viewHolder.getView(R.id.ll_guadian_contain);

                viewHolder.setVisibility(R.id.tv_desc, View.GONE);
                //防止复用
                ll_guapai.removeAllViews();
                ll_tiepai.removeAllViews();
                ll_baipai.removeAllViews();
                ll_guadian.removeAllViews();

                // Containers stay hidden unless a hanger code is actually added to their row
                // below.
                ll_guapai_contain.setVisibility(View.GONE);
                ll_tiepai_contain.setVisibility(View.GONE);
                ll_baipai_contain.setVisibility(View.GONE);
                ll_guadian_contain.setVisibility(View.GONE);
                // Orders with status 16 show no hanger rows at all.
                if (orders.getStatus() != 16) {
                    boolean isGuapai = false;
                    boolean isTiepai = false;
                    boolean isBaipai = false;
                    boolean isGuadian = false;
                    for (ClothesBean clothesBean : clothes == null ? new ArrayList<ClothesBean>() : clothes) {
                        d.a("clothesBean.getHangerCode()" + clothesBean.getHangerCode());
                        //数量达到上限时追加省略号，之后不再添加
                        if (ll_guapai.getChildCount() == 7) {
                            TextView TextView = new TextView(CancelOrderListActivity.this);
                            TextView.setText("...");

                            ll_guapai.addView(TextView);
                            isGuapai = true;
                        }
                        if (ll_tiepai.getChildCount() == 7) {
                            TextView TextView = new TextView(CancelOrderListActivity.this);
                            TextView.setText("...");

                            ll_tiepai.addView(TextView);
                            isTiepai = true;
                        }
                        if (ll_guadian.getChildCount() == 3) {
                            d.a("  ll_guadian.getChildCount()1  " + ll_guadian.getChildCount());
                            TextView TextView = new TextView(CancelOrderListActivity.this);
                            TextView.setText("...");

                            ll_guadian.addView(TextView);
                            isGuadian = true;
                        }

                        if (ll_baipai.getChildCount() == 5) {
                            TextView TextView = new TextView(CancelOrderListActivity.this);
                            TextView.setText("...");

                            ll_baipai.addView(TextView);
                            isBaipai = true;
                        }

                        // Clothes with a null hanger code, or status 13 or 16, add nothing.
                        if (clothesBean.getHangerCode() == null || clothesBean.getStatus() == 13 || clothesBean.getStatus() == 16) {
                            viewHolder.setVisibility(R.id.view_line, View.GONE);
                            continue;
                        }
                        String hangerCode = clothesBean.getHangerCode();
                        //按挂牌类型分组显示
                        switch (clothesBean.getHangerType()) {
                            // Hanger type 1 goes to the tiepai row, 4 to guapai, 2 to guadian with
                            // the region in front, and 3 to baipai. Any other type is ignored.
                            case 1:
                                if (!isTiepai) {
                                    View guapai_view = createDivider();
                                    TextView tiapai_TextView = createHangerText(hangerCode);

                                    if (ll_tiepai_contain.getVisibility() == View.GONE)
                                        ll_tiepai_contain.setVisibility(View.VISIBLE);
                                    addHangerView(ll_tiepai, guapai_view, tiapai_TextView);
                                }
                                break;
                            case 4:
                                if (!isGuapai) {
                                    View guapai_view = createDivider();
                                    TextView guapai_TextView = createHangerText(hangerCode);

                                    if (ll_guapai_contain.getVisibility() == View.GONE)
                                        ll_guapai_contain.setVisibility(View.VISIBLE);
                                    addHangerView(ll_guapai, guapai_view, guapai_TextView);
                                }
                                break;
                            case 2:
                                if (!isGuadian) {
                                    d.a("  ll_guadian.getChildCount()2  " + ll_guadian.getChildCount());
                                    View guapai_view = createDivider();
                                    String area = clothesBean.getRegion() + "  " + hangerCode;
                                    TextView guapai_TextView = createHangerText(area);

                                    if (ll_guadian_contain.getVisibility() == View.GONE)
                                        ll_guadian_contain.setVisibility(View.VISIBLE);
                                    addHangerView(ll_guadian, guapai_view, guapai_TextView);
                                }
                                break;
                            case 3:
                                if (!isBaipai) {
                                    View baipai_view = createDivider();
                                    // The code is split as: all but the last two characters, then
                                    // the second-to-last, then the last. Example: "A1234" becomes
                                    // "A12  3-4". The code needs at least two characters, or
                                    // substring throws.
                                    String group = hangerCode.substring(0, hangerCode.length() - 2);
                                    String itemStr = hangerCode.substring(hangerCode.length() - 2, hangerCode.length() - 1);
                                    String gradationStr = hangerCode.substring(hangerCode.length() - 1);
                                    SpannableString hangerSpan = new SpannableString(group + "  " + itemStr + "-" + gradationStr);
                                    RelativeSizeSpan relativesizespan = new RelativeSizeSpan(0.83f);
                                    // Everything from index 3 to the end is drawn at 0.83 size,
                                    // whatever the length of the group part.
                                    hangerSpan.setSpan(relativesizespan, 3, hangerSpan.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // createHangerText supplies the layout and style; its plain
                                    // text is then replaced by the span.
                                    TextView baipai_TextView = createHangerText(hangerCode);
                                    baipai_TextView.setText(hangerSpan);

                                    if (ll_baipai_contain.getVisibility() == View.GONE)
                                        ll_baipai_contain.setVisibility(View.VISIBLE);
                                    addHangerView(ll_baipai, baipai_view, baipai_TextView);
                                }
                                break;
                            default:
                                break;
                        }
                        viewHolder.setVisibility(R.id.view_line, View.GONE);
                    }
                } else {
                    viewHolder.setVisibility(R.id.view_line, View.GONE);

                    ll_guapai_contain.setVisibility(View.GONE);
                    ll_tiepai_contain.setVisibility(View.GONE);
                    ll_baipai_contain.setVisibility(View.GONE);
                    ll_guadian_contain.setVisibility(View.GONE);
                }
            }
        };
        emptyLayout.setAdapter(adapter);
        emptyLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes orders directly. The extra requires OrdersBean to be
                // Serializable or Parcelable for putExtra to accept it.
                OrdersBean ordersBean = orders.get(position);

                Intent intent = new Intent(CancelOrderListActivity.this, StartCompensateActivity.class);
                intent.putExtra("bean", ordersBean);
                startActivity(intent);
            }
        });
        swipeRefresh.setColorSchemeResources(R.color.colorAccent,
                R.color.colorAccent, R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(this);
        // This activity is the load-more listener, so loadOrders is called for later pages with
        // the already-advanced pageIndex.
        emptyLayout.setupLoadMore(this, swipeRefresh);

    }

    /**
     * A divider goes only before the second and later codes, so n codes give 2n-1 children, which
     * is what the caps in convert count.
     */
    private void addHangerView(LinearLayout linearLayout, View divierView, TextView textView) {
        if (linearLayout.getChildCount() >= 1)
            linearLayout.addView(divierView);
        linearLayout.addView(textView);
    }

    @NonNull
    private TextView createHangerText(String hangerNumber) {
        TextView textView = new TextView(CancelOrderListActivity.this);
        textView.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DensityUtils.dp2px(CancelOrderListActivity.this, 8), 0, DensityUtils.dp2px(CancelOrderListActivity.this, 8), 0);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(getResources().getColor(R.color.color_title));
        textView.setTextSize(17);
        textView.setText(hangerNumber);
        return textView;
    }


    @NonNull
    private View createDivider() {
        View divierView = new View(CancelOrderListActivity.this);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(DensityUtils.dp2px(CancelOrderListActivity.this, 1), ViewGroup.LayoutParams.MATCH_PARENT);
        divierView.setLayoutParams(layoutParams1);
        divierView.setBackgroundColor(getResources().getColor(R.color.view_bg));
        return divierView;
    }


    @Override
    protected void startLoading() {
        // Shows the spinner and then reloads page 1. The search flags are left as they are.
        swipeRefresh.setRefreshing(true);
        onRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_search_empty_listview;
    }

    @Override
    public void createOptionsMenu(Menu menu) {
        MenuItem item = menu.add("");
        item.setIcon(R.mipmap.ic_more_list);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                recordEvent("订单赔返-【赔付记录】按钮点击量");
                Intent intent = new Intent(CancelOrderListActivity.this, CompensateRecordActivity.class);
                startActivity(intent);
                // Returning false leaves the click unconsumed for any further menu handling.
                return false;
            }
        });
    }

    /**
     * pageIndex is incremented before onLoadFinished, so EmptyLayout receives the next page number
     * together with this page's size.
     */
    private void appendOrders(List<OrdersBean> ordersBeen) {
        pageIndex++;
        orders.addAll(ordersBeen);
        adapter.notifyDataSetChanged();
        int number = ordersBeen.size();
        emptyLayout.onLoadFinished(pageIndex, number);

        d.a("-->加载结束");
        // Only now can a queued search run. It replays the newest pendingKeyword as a fresh page-1
        // load.
        loading = false;
        if (pendingKeyword != null) {
            searchKeyword = pendingKeyword;
            pendingKeyword = null;
            onRefresh();
            d.a("-->在加载--》");
        }
    }

    /**
     * A single instance serves every request. Both methods are synchronized on this shared
     * callback object.
     */
    JsonCallback<LzyResponse<OrderListBean>> orderCallback = new JsonCallback<LzyResponse<OrderListBean>>() {

        public synchronized void a(e<LzyResponse<OrderListBean>> response) {
            // The old rows are cleared when the first page's data arrives, not when the refresh
            // starts, so they stay visible while the request runs.
            if (pageIndex == 1) {
                orders.clear();
                emptyLayout.reset();
                adapter.notifyDataSetInvalidated();
            }
            OrderListBean ordersListBean = response.c().getData();
            List<OrdersBean> orderList = ordersListBean.getOrders();
            appendOrders(orderList);
        }

        public synchronized void a() {
            super.a();
            // The spinner is turned off here whichever way the request ended.
            swipeRefresh.setRefreshing(false);
            // A search that ended without appendOrders still releases the lock here.
            if (loading) {
                loading = false;
                if (pendingKeyword != null) {
                    searchKeyword = pendingKeyword;
                    pendingKeyword = null;
                    onRefresh();
                }
            }
        }
    };

    @Override
    public void loadOrders() {
        c getOrderListParams = new c();
        // An empty keyword sends no "cpo" parameter. "status" is always "10,11" and "pageIndex" is
        // the current page.
        if (searchKeyword != null && searchKeyword.length() > 0)
            getOrderListParams.put("cpo", searchKeyword);
        getOrderListParams.put("pageIndex", pageIndex);
        getOrderListParams.put("status", "10,11");

        com.a.a.i.c getOrderList = (com.a.a.i.c) ((com.a.a.i.c) a_2.b("https://api.laundry.example/acc/soa/appApi/getOrderListByStatus").tag(this)).params(getOrderListParams);
        getOrderList.execute(orderCallback);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the register in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpDataListEvent upDataListBean) {
        int type = upDataListBean.getType();
        // Only type 5 marks the list as stale. The reload itself happens in onResume, not here.
        if (type == 5) {
            refreshPending = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so several events received while paused cause only
        // one reload.
        if (refreshPending) {
            refreshPending = false;
            swipeRefresh.setRefreshing(true);
            onRefresh();
            d.a("刷新返赔列表");
        }
    }

    @Override
    public synchronized void onRefresh() {
        // The list is not cleared here; orderCallback does that when the page-1 response arrives.
        pageIndex = 1;
        loadOrders();
        d.a("------>onRefresh");
    }

}
