/*
 * Shows a paged, searchable list of orders fetched from a server, where each row shows the order's
 * number, phone, payment state, delivery icon, garment count and hanger codes grouped by hanger
 * type. onRefresh cancels the requests tagged with this activity, resets pageIndex to 1 and calls
 * onLoadMoreList, which posts the filter and page number; the shared jsonCallback clears the list
 * on a first-page response and hands the orders to updateUi, which appends them and advances
 * pageIndex. A search starts from the keyboard search action, the search button, or typing 4 or 11
 * characters while no request is running, and isSearch and search queue text typed during a
 * request until updateUi runs it. Tapping a row opens the detail screen, and a RESULT_OK return
 * reloads page 1. An EventBus event of type 0 marks the list for a reload on the next onResume,
 * and every onResume also asks the server for a service status that decides whether the toolbar
 * shows a back arrow.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab6.emegency;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.ServiceStatus;
import com.gallerel.xiyijiang.bean.ServiceStatusBean;
import com.gallerel.xiyijiang.bean.emegency.EmegencyClotheBean;
import com.gallerel.xiyijiang.bean.emegency.EmegencyOrderBean;
import com.gallerel.xiyijiang.bean.emegency.EmegencyOrderListBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.MyTextWatcher;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.ui.activity.home.MainActivity;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.OrderEmptyLayout;
import com.gallerel.xiyijiang.widget.OrderMoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener both for load-more requests from the list view and for swipe-to-refresh, so
 * both kinds of paging go through onLoadMoreList with the same pageIndex and callback.
 */
public class EmegencyOrderListActivity extends BaseActivity implements OrderMoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private OrderEmptyLayout mListView;
    private TextView tv_statistics;
    /**
     * Page number sent with the next request. onRefresh sets it back to 1, and updateUi adds one
     * after every response, including an empty one.
     */
    private int pageIndex = 1;
    /**
     * Text sent as the "cpo" filter. It is left out of the request when it is null or empty.
     */
    private String searchContext;
    /**
     * Blocks a second search while one is running. It is cleared when the running request
     * finishes, whether it succeeded or not.
     */
    private boolean isSearch;
    private List<EmegencyOrderBean> orderList;
    private ClearEditText mEditSearch;
    private CommonAdapter commonAdapter;
    /**
     * Set by an UpDataListEvent of type 0 and cleared in onResume after it triggers a reload, so
     * any number of such events cause a single reload.
     */
    private boolean isEventBusList;
    /**
     * Holds text typed since the last search started. A non-null value is a search still waiting
     * to run: updateUi copies it into searchContext and refreshes after the running request ends.
     * Every path that starts a search right away sets it to null.
     */
    private String search;
    /**
     * Status codes sent as the "status" JSON array in every list request.
     */
    private int[] statuArray = new int[]{4, 10, 11, 12, 13};
    /**
     * Read from the launching intent in initUI. When it is false, the back arrow starts hidden,
     * and the toolbar's back action opens MainActivity before finishing this screen.
     */
    private boolean showBackFlag = false;

    @Override
    public int getLayoutId() {
        return R.layout.order_common_search_empty_listview;
    }

    @Override
    public void initUI() {
        setToolBarTitle("简易交付");
        // A missing extra counts as true, so the default action bar setting is kept.
        showBackFlag = getIntent().getBooleanExtra("showBackFlag", true);
        if(!showBackFlag) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy, so onEvent receives UpDataListEvent only
        // while the activity exists.
        EventBus.getDefault().register(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        mListView = findViewById(R.id.lv_order);
        mEditSearch = findViewById(R.id.edit_search);
        tv_statistics = findViewById(R.id.tv_statistics);
        tv_statistics.setVisibility(View.VISIBLE);
        tv_statistics.setText("仅用于查询本地存储之订单，方便特殊情况下完成衣物交付");
        tv_statistics.setTextColor(getResources().getColor(R.color.red));

        mEditSearch.setHint("姓名/手机号/订单号");
        mEditSearch.setText(searchContext);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Acts only on the search action, with non-empty text and no request already
                // marked as running. Returning false lets the default handling of the action go
                // on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!isSearch && !TextUtils.isEmpty(searchContext)) {
                        hideSoftInput();
                        // Clears any queued text so updateUi does not start a second search on top
                        // of this one.
                        search = null;
                        isSearch = true;
                        onRefresh();
                    }
                }
                return false;
            }
        });
        mEditSearch.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
            @Override
            public void load(String data) {
                OkGo.getInstance().cancelTag(this);
                // Every change becomes the current filter and is also queued in search. If no
                // search starts now, the queued text runs when the running request reaches
                // updateUi.
                searchContext = data;
                search = data;
                // An automatic search fires only at exactly 4 or 11 characters. For example, the
                // fourth character typed starts a search, and a fifth typed during it stays queued
                // in search and replaces the filter when that response arrives.
                if (!isSearch && !TextUtils.isEmpty(data) && (data.length() == 11 || data.length() == 4)) {
                    OkLogger.i("-->可进入--》");
                    search = null;
                    isSearch = true;
                    onRefresh();
                } else {
                    OkLogger.i("-->正在加载--》");
                }
            }
        }, refreshLayout));
        findViewById(R.id.searchTextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSearch && !TextUtils.isEmpty(searchContext)) {
                    hideSoftInput();
                    search = null;
                    isSearch = true;
                    // Unlike the keyboard path, the button shows a progress dialog, which onFinish
                    // dismisses.
                    showPrintProcess("搜索中...");
                    onRefresh();
                }
            }
        });
        orderList = new ArrayList<>();
        // Binds one order to a row. Each optional view is first hidden or cleared and then shown
        // only when the order needs it, so the row's final state depends only on this item.
        commonAdapter = new CommonAdapter<EmegencyOrderBean>(this, orderList, R.layout.item_list_common_delivery_copy) {
            @Override
            public void convert(ViewHolder helper, EmegencyOrderBean item) {
                helper.setText(R.id.tv_orderid, "订单编号: " + item.getOrderNo());
                List<EmegencyClotheBean> clotheBeans = item.getClothes();
                String contactName = item.getContact();

                // A non-empty contact name is added in full-width brackets after the phone. A null
                // or empty name gives the phone alone.
                if (null != contactName && contactName.length() > 0) {
                    helper.setText(R.id.tv_phone, "手机: " + item.getPhone() + "（" + contactName + "）");
                } else {
                    helper.setText(R.id.tv_phone, "手机: " + item.getPhone());
                }
                helper.setVisibility(R.id.tv_address, View.GONE);
                helper.setVisibility(R.id.tv_pay, View.GONE);

                // The type badge is hidden by default. Status 14 shows it with the name and
                // background from OrderType.getAllOrderMode and skips the payment label
                // completely.
                helper.setVisibility(R.id.tv_type, View.GONE);
                if (item.getStatus() == 14) {
                    OrderType.Mode stutsMode = OrderType.getAllOrderMode(item.getStatus());
                    helper.setVisibility(R.id.tv_type, View.VISIBLE);
                    helper.setText(R.id.tv_type, stutsMode.name);
                    helper.setBackground(R.id.tv_type, stutsMode.background);
                } else {
                    // payFlag 4 shows one fixed label, and payFlag 1 leaves the label hidden. Any
                    // other payFlag shows a label chosen by onAccountFee: above 0 gives the
                    // on-account text, while 0 or less gives the unpaid text.
                    long onAccountFee = item.getOnAccountFee();
                    int payFlag = item.getPayFlag();
                    // The yellow background is applied even when the label stays hidden.
                    helper.setBackground(R.id.tv_pay, R.drawable.shape_getcode_btn_yellow_normal);
                    if (payFlag == 4) {
                        helper.setVisibility(R.id.tv_pay, View.VISIBLE);
                        helper.setText(R.id.tv_pay, "有挂账");
                    } else if (payFlag != 1) {
                        helper.setVisibility(R.id.tv_pay, View.VISIBLE);
                        if (onAccountFee > 0) { //挂账
                            helper.setText(R.id.tv_pay, "已挂账");
                        } else {
                            helper.setText(R.id.tv_pay, "未支付");
                        }

                    }
                }


                if (item.isUrgent()) {
                    helper.setVisibility(R.id.urgent_tag, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.urgent_tag, View.GONE);
                }

                ImageView iv_tag = helper.getView(R.id.iv_tag);
                // deliverType 1 and 2 each pick an icon. Any other value hides the icon.
                if (item.getDeliverType() == 1) { //上门
                    helper.setVisibility(R.id.iv_tag, View.VISIBLE);
                    iv_tag.setImageResource(R.mipmap.home);
                } else if (item.getDeliverType() == 2) { //自送
                    helper.setVisibility(R.id.iv_tag, View.VISIBLE);
                    iv_tag.setImageResource(R.mipmap.shop);
                } else { //无标记
                    helper.setVisibility(R.id.iv_tag, View.GONE);
                }

                helper.setText(R.id.tv_img_type, "开单: " + item.getCreateTime());
                helper.setVisibility(R.id.tv_time, View.GONE);
                // The garment count is hidden for a null or empty list. Otherwise it shows the
                // list size, so three garments give "衣物: 3件".
                if (clotheBeans == null || clotheBeans.size() == 0) {
                    helper.setVisibility(R.id.tv_goods_counts, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_goods_counts, View.VISIBLE);
                    helper.setText(R.id.tv_goods_counts, "衣物: " + clotheBeans.size() + "件");
                }

                helper.setVisibility(R.id.tv_order_create, View.GONE);

                LinearLayout ll_guapai = helper.getView(R.id.ll_guapai);
                LinearLayout ll_tiepai = helper.getView(R.id.ll_tiepai);
                LinearLayout ll_baipai = helper.getView(R.id.ll_baipai);
                LinearLayout ll_guadian = helper.getView(R.id.ll_guadian);

                LinearLayout ll_guapai_contain = helper.getView(R.id.ll_guapai_contain);
                LinearLayout ll_tiepai_contain = helper.getView(R.id.ll_tiepai_contain);
                LinearLayout ll_baipai_contain = helper.getView(R.id.ll_baipai_contain);
                LinearLayout ll_guadian_contain = helper.getView(R.id.ll_guadian_contain);


                // All four hanger-code rows are emptied and their containers hidden before the
                // rebuild. A container becomes visible again only when a code is added to its row
                // below.
                helper.setVisibility(R.id.tv_desc, View.GONE);
                ll_guapai.removeAllViews();
                ll_tiepai.removeAllViews();
                ll_baipai.removeAllViews();
                ll_guadian.removeAllViews();

                ll_guapai_contain.setVisibility(View.GONE);
                ll_tiepai_contain.setVisibility(View.GONE);
                ll_baipai_contain.setVisibility(View.GONE);
                ll_guadian_contain.setVisibility(View.GONE);


                // Orders with status 16 show no hanger codes at all, and a null garment list also
                // leaves every row empty.
                if (item.getStatus() == 16) {
                    helper.setVisibility(R.id.view_line, View.GONE);
                    ll_guapai_contain.setVisibility(View.GONE);
                    ll_tiepai_contain.setVisibility(View.GONE);
                    ll_baipai_contain.setVisibility(View.GONE);
                    ll_guadian_contain.setVisibility(View.GONE);
                } else if (clotheBeans != null) {
                    // These flags become true once a row has reached its cap and got its "..."
                    // mark. After that, later codes of that type are skipped for this order.
                    boolean isGuapaiOmit = false;
                    boolean isTiepaiOmit = false;
                    boolean isBaipaiOmit = false;
                    boolean isGuadianOmit = false;

                    for (EmegencyClotheBean bean : item.getClothes()) {
                        TextView omitText;
                        OkLogger.i("clothesBean.getHangerCode()" + bean.getHangerCode());

                        // The caps count child views, and setHangerCode adds a separator before
                        // every code but the first. So 7 children means 4 codes, 5 means 3 codes
                        // and 3 means 2 codes. Once "..." is added the count moves past the cap,
                        // so the mark is added only once per row. The check runs only when this
                        // garment's code would be shown in that group, and it runs before that
                        // garment is added.
                        boolean hasCode = bean.getHangerCode() != null && bean.getStatus() != 13 && bean.getStatus() != 16;
                        if (hasCode && bean.getHangerType() == 4 && ll_guapai.getChildCount() == 7) {
                            omitText = new TextView(EmegencyOrderListActivity.this);
                            omitText.setText("...");
                            ll_guapai.addView(omitText);
                            isGuapaiOmit = true;
                        }
                        if (hasCode && bean.getHangerType() == 1 && ll_tiepai.getChildCount() == 7) {
                            omitText = new TextView(EmegencyOrderListActivity.this);
                            omitText.setText("...");
                            ll_tiepai.addView(omitText);
                            isTiepaiOmit = true;
                        }
                        if (hasCode && bean.getHangerType() == 2 && ll_guadian.getChildCount() == 3) {
                            omitText = new TextView(EmegencyOrderListActivity.this);
                            omitText.setText("...");
                            ll_guadian.addView(omitText);
                            isGuadianOmit = true;
                        }
                        if (hasCode && bean.getHangerType() == 3 && ll_baipai.getChildCount() == 5) {
                            omitText = new TextView(EmegencyOrderListActivity.this);
                            omitText.setText("...");
                            ll_baipai.addView(omitText);
                            isBaipaiOmit = true;
                        }

                        TextView tv_hanger_code;
                        View emtpyView;
                        // Applies the same test as hasCode, so garments with a null code or with
                        // status 13 or 16 add nothing to any row.
                        if (bean.getHangerCode() != null && bean.getStatus() != 13 && bean.getStatus() != 16) {
                            String hangerNum = bean.getHangerCode();
                            // The hanger type picks the row: 1 is tiepai, 2 is guadian, 3 is
                            // baipai and 4 is guapai. Any other type adds no view.
                            switch (bean.getHangerType()) {
                                case 1: //贴牌
                                    if (!isTiepaiOmit) {
                                        // The separator view is created every time, but
                                        // setHangerCode adds it only when the row already has a
                                        // child.
                                        emtpyView = ToolsUtils.createView(EmegencyOrderListActivity.this);
                                        tv_hanger_code = createTextView(hangerNum);
                                        if (ll_tiepai_contain.getVisibility() == View.GONE) {
                                            ll_tiepai_contain.setVisibility(View.VISIBLE);
                                        }
                                        setHangerCode(ll_tiepai, emtpyView, tv_hanger_code);
                                    }
                                    break;
                                case 2: //挂店

                                    if (!isGuadianOmit) {
                                        emtpyView = ToolsUtils.createView(EmegencyOrderListActivity.this);
                                        // The guadian row shows the region before the code, joined
                                        // by two spaces. Region "A" and code "12" give "A  12".
                                        hangerNum = bean.getRegion() + "  " + hangerNum;
                                        tv_hanger_code = createTextView(hangerNum);
                                        if (ll_guadian_contain.getVisibility() == View.GONE) {
                                            ll_guadian_contain.setVisibility(View.VISIBLE);
                                        }
                                        setHangerCode(ll_guadian, emtpyView, tv_hanger_code);
                                    }

                                    break;
                                case 3: //白牌

                                    if (!isBaipaiOmit) {
                                        emtpyView = ToolsUtils.createView(EmegencyOrderListActivity.this);
                                        // Splits the code into everything but the last two
                                        // characters, the second-last and the last. For example
                                        // "12345" becomes "123  4-5". A code shorter than 2
                                        // characters is shown as it is.
                                        // Builds the layout with the plain code, then replaces the
                                        // text with the styled version.
                                        tv_hanger_code = createTextView(hangerNum);
                                        if (hangerNum.length() >= 2) {
                                            String prefix = hangerNum.substring(0, hangerNum.length() - 2);
                                            String secondLast = hangerNum.substring(hangerNum.length() - 2, hangerNum.length() - 1);
                                            String last = hangerNum.substring(hangerNum.length() - 1);
                                            SpannableString styledText = new SpannableString(prefix + "  " + secondLast + "-" + last);
                                            // The span starts right after the prefix and shrinks
                                            // the rest to 83%. For "123  4-5" that is "  4-5".
                                            styledText.setSpan(new RelativeSizeSpan(0.83f), prefix.length(), styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            tv_hanger_code.setText(styledText);
                                        }
                                        if (ll_baipai_contain.getVisibility() == View.GONE) {
                                            ll_baipai_contain.setVisibility(View.VISIBLE);
                                        }
                                        setHangerCode(ll_baipai, emtpyView, tv_hanger_code);
                                    }

                                    break;
                                case 4: //挂牌

                                    if (!isGuapaiOmit) {
                                        emtpyView = ToolsUtils.createView(EmegencyOrderListActivity.this);
                                        tv_hanger_code = createTextView(hangerNum);
                                        if (ll_guapai_contain.getVisibility() == View.GONE) {
                                            ll_guapai_contain.setVisibility(View.VISIBLE);
                                        }
                                        setHangerCode(ll_guapai, emtpyView, tv_hanger_code);
                                    }

                                    break;
                            }
                            helper.setVisibility(R.id.view_line, View.GONE);
                        } else {
                            helper.setVisibility(R.id.view_line, View.GONE);
                        }
                    }
                }
            }
        };

        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the end of orderList are ignored, because orderList.get would
                // throw for them.
                if (position > orderList.size() - 1)
                    return; // 防止数据异常
                Intent intent = new Intent(EmegencyOrderListActivity.this, EmegencyOrderDetailActivity.class);
                // Request code 0x1a is the one onActivityResult checks to decide whether to
                // reload.
                intent.putExtra("showShopValue", true);
                intent.putExtra("orderId", orderList.get(position).get_id());
                startActivityForResult(intent, 0x1a);
            }
        });

        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);

        mListView.setOnMoreListViewListener(this, refreshLayout);
        // Shows the spinner and loads page 1 as soon as the views and listeners are set up.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the detail screen reloads the list. The current search text
        // is kept, so the same filter is applied again.
        if (requestCode == 0x1a) {
            if (resultCode == Activity.RESULT_OK) {
                onRefresh();
            }
        }
    }


    /**
     * Adds a separator before every view except the first, so n codes give 2n-1 children. For
     * example, 1, 2 and 3 codes give 1, 3 and 5 children, and the caps in the adapter rely on
     * these counts.
     */
    private void setHangerCode(LinearLayout linearLayout, View emtpyView, TextView tv_hanger_code) {
        if (linearLayout.getChildCount() >= 1) {
            linearLayout.addView(emtpyView);
        }
        linearLayout.addView(tv_hanger_code);

    }

    /**
     * Builds a centered code label with 8dp side margins, 17sp text and the title color. The
     * baipai case may replace the text afterwards.
     */
    private TextView createTextView(String hangerNum) {
        TextView tv_hanger_code = new TextView(EmegencyOrderListActivity.this);
        tv_hanger_code.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams paramOrder = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramOrder.setMargins(DisplayUtils.dip2px(EmegencyOrderListActivity.this, 8), 0, DisplayUtils.dip2px(EmegencyOrderListActivity.this, 8), 0);
        tv_hanger_code.setLayoutParams(paramOrder);
        tv_hanger_code.setTextColor(getResources().getColor(R.color.color_title));
        tv_hanger_code.setTextSize(17);
        tv_hanger_code.setText(hangerNum);
        return tv_hanger_code;
    }


    /**
     * Finishes every list response. An event of type 23 is posted for a non-empty page and 24 for
     * an empty or null one; this activity reacts only to type 0, so these do not reload it. Then
     * the page counter is advanced, the orders are appended and the list view gets the next page
     * index and this page's size. For example, a first page of 20 orders moves pageIndex from 1 to
     * 2 and calls loadMore(2, 20).
     */
    private void updateUi(List<EmegencyOrderBean> data) {
        if (data != null && data.size() > 0) {
            EventBus.getDefault().post(new UpDataListEvent(23));
        } else {
            EventBus.getDefault().post(new UpDataListEvent(24));
        }
        pageIndex++;
        if (data != null) {
            orderList.addAll(data);
        }
        commonAdapter.notifyDataSetChanged();

        int pageSize = data == null ? 0 : data.size();
        mListView.loadMore(pageIndex, pageSize);
        OkLogger.i("-->加载结束");
        // Lets the next search start. A queued search below is run right away through onRefresh.
        isSearch = false;
        // A search typed while the previous request was running is run now
        if (search != null) {
            searchContext = search;
            search = null;
            onRefresh();
            OkLogger.i("-->在加载--》");
        }
    }

    /**
     * Shared by first-page and load-more requests, so the pageIndex value when a response arrives
     * decides whether the old rows are cleared.
     */
    JsonCallback jsonCallback = new JsonCallback<LzyResponse<EmegencyOrderListBean>>() {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<EmegencyOrderListBean>> response) {
            // A null order list is passed on as is, and updateUi treats it as an empty page.
            EmegencyOrderListBean responseBody = response.body().getData();
            List<EmegencyOrderBean> data = responseBody.getOrders();
            // Page 1 means the response to an onRefresh, so the old rows and the list view's
            // paging state are reset before the new orders are appended.
            if (pageIndex == 1) {
                orderList.clear();
                mListView.clearAll();
                commonAdapter.notifyDataSetInvalidated();
            }
            updateUi(data);
        }

        @Override
        public synchronized void onFinish() {
            super.onFinish();
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            dismissPrintProcess();
            isSearch = false;
        }
    };

    @Override
    public void onLoadMoreList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("merchantId", SPUtils.get(EmegencyOrderListActivity.this, "merchantId", ""));
            jsonObject.put("pMid", SPUtils.get(EmegencyOrderListActivity.this, "pMid", ""));
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("sortType", 1);
            jsonObject.put("status", new JSONArray(statuArray));
            if (!TextUtils.isEmpty(searchContext)) {
                jsonObject.put("cpo", searchContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request is tagged with the activity, so the cancelTag(this) in onRefresh cancels it
        // if a newer refresh starts.
        PostRequest<LzyResponse<EmegencyOrderListBean>> postRequest = OkGo.<LzyResponse<EmegencyOrderListBean>>post("https://sapi.laundry.example/xyj-sapi/xyjacc/soa/api/open/urgent/order/list").tag(this);
        postRequest.upJson(jsonObject).execute(jsonCallback);
    }

    /**
     * Runs on every onResume. Any status other than 1 shows the back arrow and sets what it does,
     * status 1 hides it, and a null bean or status leaves the toolbar unchanged. This request also
     * uses the activity tag, so onRefresh cancels it if it is still running.
     */
    private void getServiceStatus() {
        ((GetRequest) OkGo.get("https://api.laundry.example/xyjacc/soa/appApi/getServiceStatus").tag(this)).execute(new JsonCallback<LzyResponse<ServiceStatusBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<ServiceStatusBean>> response) {
                ServiceStatusBean serviceStatusBean = response.body().getData();
                if (serviceStatusBean != null) {
                    ServiceStatus serviceStatus = serviceStatusBean.getServiceStatus();
                    if (serviceStatus != null && serviceStatus.getStatus() != 1) {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When the screen was opened with showBackFlag false, going back
                                // opens MainActivity first instead of just closing this screen.
                                if (!showBackFlag) {
                                    startActivity(new Intent(EmegencyOrderListActivity.this, MainActivity.class));
                                }
                                finish();
                            }
                        });
                    } else {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpDataListEvent event) {
        switch (event.getType()) {
            case 0:
                isEventBusList = true;
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the reload, so one event causes one reload.
        if (isEventBusList) {
            isEventBusList = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
        // Asked again every time the screen comes to the front, so the back arrow follows the
        // latest server status.
        getServiceStatus();
    }

    @Override
    public synchronized void onRefresh() {
        OkLogger.i("------>onRefresh");

        OkGo.getInstance().cancelTag(this);
        pageIndex = 1;
        onLoadMoreList();
    }
}
