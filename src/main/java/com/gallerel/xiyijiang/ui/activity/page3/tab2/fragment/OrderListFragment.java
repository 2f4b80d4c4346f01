/*
 * Shows one tab of a merchant's order list, picked by the int "status" argument that newInstance
 * stores, with paging, pull-to-refresh, a shared search box and a filter dialog. onRefresh resets
 * the paging state and calls onLoadMoreList, which picks the endpoint and status list for the tab,
 * adds the shared filters through requestPublic and hands every reply to jsonCallback. That
 * callback clears the list when the reply is page 1, asks for the count line on tabs 1 and 2, and
 * appends rows through updateUi, which then advances pageIndex. The query text lives in the static
 * AllOrderListActivity.searchContext, so every instance of this fragment reads and writes the same
 * value, while the filter dialog writes the time, name, color, source and collection-point fields
 * that requestPublic sends on each later request. An EventBus UpDataListEvent whose type equals
 * statusType + 600 only marks the list stale, and onResume then reloads it.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab2.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.bean.MessageBean;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.PointListBean;
import com.gallerel.xiyijiang.bean.StatusNumberBean;
import com.gallerel.xiyijiang.bean.ValueBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.bean.request.OrderAndClothCountBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.MyTextWatcher;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.MemberLiveCodeActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.MsgBalanceActivity;
import com.gallerel.xiyijiang.ui.activity.page3.tab2.AllOrderListActivity;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.DateYMDUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.EditTextUtil;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.OrderUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.OrderEmptyLayoutCustom;
import com.gallerel.xiyijiang.widget.OrderMoreCustomListView;
import com.gallerel.xiyijiang.widget.TimeSelectDialog;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.CalendarDatePickerDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.Request;
import com.lzy.okgo.utils.OkLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 订单列表
 */

public class OrderListFragment extends BaseFragment implements OrderMoreCustomListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Row binder for orderList, built once in initView; its convert method draws every order row.
     */
    private CommonAdapter commonAdapter;
    /**
     * Next page to request. onRefresh sets it to 1, and updateUi adds one after each page arrives,
     * so a reply that comes in while it is 1 replaces the list instead of extending it.
     */
    private int pageIndex = 1;
    //服务器返回是否包含历史订单，包含：true
    private boolean containHistory = false;
    /**
     * Sent by onLoadMoreList only while containHistory is true. A reply without history sets it
     * back to 1, a reply with history adds one, and onRefresh resets it. For example, a refresh
     * sends no historyPageIndex; if that reply reports history, the next load sends
     * historyPageIndex 2 along with pageIndex 2.
     */
    private int historyPageIndex = 1;
    /**
     * Backing list for the adapter. It is cleared and appended in place and never reassigned after
     * initView, so the adapter and the click handler always read the same object.
     */
    private List<OrdersBean> orderList;
    private OrderEmptyLayoutCustom orderEmptyLayoutCustom;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by onEvent when a matching UpDataListEvent arrives, and consumed by onResume, which
     * clears it and reloads.
     */
    private boolean isEventBusList;
    /**
     * True while a search-started load is running, so the editor action and the text watcher do
     * not start a second refresh. updateUi clears it after a page arrives, and
     * jsonCallback.onError clears it after a failure.
     */
    private boolean isSearch;
    private ClearEditText mEditSearch;
    private CalendarDatePickerDialog calendarDatePickerDialog;
    private TimeSelectDialog timeSelectDialog;
    private TextView tv_start;//开始时间
    private TextView tv_end;//结束时间
    /**
     * Filter values from the dialog. requestPublic sends all four on every request, as empty
     * strings when unset. The dialog's cancel button resets them to empty.
     */
    private String color = "";
    private String clotheName = "";
    private String startTime = "";
    private String endTime = "";
    /**
     * Guards onRefresh, so the reset of the paging fields and the new request happen as one step.
     */
    private final Object lock = new Object();
    private TextView tv_statistics;
    /**
     * Reads only the leading year-month-day part. DateFormat.parse(String) ignores trailing text,
     * so the OK check compares days, and a start and an end on the same day pass whatever their
     * times.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Order source chosen in the filter dialog. Null means no filter, and an id of "-1" ("全部") is
     * also left out by requestPublic.
     */
    private ValueBean orderSourceValueBean;
    /**
     * Collection point chosen in the filter dialog. Null means requestPublic sends no pointId.
     */
    private ValueBean merchantPointValueBean;
    /**
     * Filled by merchantPointListUsingGET from cache or network. It stays null until a reply
     * arrives and also after an error.
     */
    private List<PointListBean> pointListBeanData;//商家代收网点

    /**
     * Layout holding the search bar, the filter entry, the statistics line and the refreshable
     * order list.
     */
    @Override
    public int onCreateResource() {
        return R.layout.order_custom_search_listview;
    }

    /**
     * Registers with EventBus, which onDestroy undoes, then wires the search box, filter entry,
     * scan icon, row adapter, row click and pull-to-refresh. Nothing is loaded here; the first
     * load waits for onFragmentFirstVisible.
     */
    @Override
    public void initView(View view) {
        EventBus.getDefault().register(this);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        orderEmptyLayoutCustom = view.findViewById(R.id.lv_order);
        mEditSearch = view.findViewById(R.id.edit_search);
        LinearLayout ll_select = (LinearLayout) view.findViewById(R.id.ll_select);
        ll_select.setVisibility(View.VISIBLE);
        ll_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history tab (statusType 0) never opens the filter dialog and only shows a
                // toast. On other tabs the dialog is built on the first tap and re-shown
                // afterwards, so its inputs keep their values between openings.
                if (statusType == 0) {
                    ToastUtils.showShort("历史订单只能按顾客手机号码或订单号搜索");
                    return;
                }
                if (timeSelectDialog == null) {
                    showTimeSelectDialog();
                } else {
                    timeSelectDialog.show();
                }
            }
        });
        tv_statistics = (TextView) view.findViewById(R.id.tv_statistics);
        tv_statistics.setVisibility(View.VISIBLE);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action refreshes only when no search load is running and the
                // shared query is non-empty. Returning false leaves the default editor handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!isSearch && !TextUtils.isEmpty(AllOrderListActivity.searchContext)) {
                        hideSoftInput();
                        isSearch = true;
                        onRefresh();
                    }
                }
                return false;
            }
        });
        // MyTextWatcher passes the edited text to load, which saves it in the shared static query
        // before refreshing. If a search load is already running, the text is still saved and
        // requestPublic picks it up on the next request.
        mEditSearch.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
            @Override
            public void load(String searchContext) {
                OkGo.getInstance().cancelTag(this);
                //修改输入信息后保存数据
                AllOrderListActivity.searchContext = searchContext;
                if (!isSearch) {
                    OkLogger.i("-->可进入--》");
                    isSearch = true;
                    onRefresh();
                } else {
                    OkLogger.i("-->正在加载--》");
                }
            }
        }, refreshLayout));
        // The text search button is hidden, because search runs from the keyboard action and the
        // watcher; the scan icon is shown instead.
        TextView searchTextBtn = view.findViewById(R.id.searchTextBtn);
        searchTextBtn.setVisibility(View.GONE);
        ImageView scanCodeImage = view.findViewById(R.id.scanCodeImage);
        scanCodeImage.setVisibility(View.VISIBLE);
        scanCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFastClick()) return;

                // Checks the SMS balance first; only a positive balance goes on to fetch the
                // member code, as getMsgBalance shows.
                getMsgBalance();
            }
        });
        orderList = new ArrayList<>();
        commonAdapter = new CommonAdapter<OrdersBean>(getContext(), orderList, R.layout.item_list_common_delivery) {
            @Override
            public void convert(ViewHolder helper, OrdersBean item) {
                // The status label takes precedence in this order: part signed ("部分签收"), then part
                // washed ("部分洗好"), then the status code. Codes 3 and 4 show "已开单", 10 and 11 both
                // show "全部洗好", 12 shows "待上门送件" in the accent color, 16 shows "全部签收", 24 shows
                // "已取消", and any other code hides the label.
                int orderStatus = item.getStatus();
                // The color is reset before each bind because rows are reused; without this a row
                // that once showed status 12 would keep the accent color for other statuses.
                helper.setTextColor(R.id.tv_status, getResources().getColor(R.color.color_title));
                if (item.isSignPart()) {
                    helper.setText(R.id.tv_status, "部分签收");
                    helper.setVisibility(R.id.tv_status, View.VISIBLE);
                } else if (item.isWashPart()) {
                    helper.setText(R.id.tv_status, "部分洗好");
                    helper.setVisibility(R.id.tv_status, View.VISIBLE);
                } else {
                    if (orderStatus == 3 || orderStatus == 4) {
                        helper.setText(R.id.tv_status, "已开单");
                        helper.setVisibility(R.id.tv_status, View.VISIBLE);
                    } else if (orderStatus == 10) {
                        helper.setText(R.id.tv_status, "全部洗好");
                        helper.setVisibility(R.id.tv_status, View.VISIBLE);
                    } else if (orderStatus == 11) {
                        helper.setText(R.id.tv_status, "全部洗好");
                        helper.setVisibility(R.id.tv_status, View.VISIBLE);
                    } else if (orderStatus == 12) {
                        helper.setText(R.id.tv_status, "待上门送件");
                        helper.setVisibility(R.id.tv_status, View.VISIBLE);
                        helper.setTextColor(R.id.tv_status, getResources().getColor(R.color.colorAccent));
                    } else if (orderStatus == 16) {
                        helper.setText(R.id.tv_status, "全部签收");
                        helper.setVisibility(R.id.tv_status, View.VISIBLE);
                    } else if (orderStatus == 24) {
                        helper.setText(R.id.tv_status, "已取消");
                        helper.setVisibility(R.id.tv_status, View.VISIBLE);
                    } else {
                        helper.setVisibility(R.id.tv_status, View.GONE);
                    }

                }
                // Four rows of hanger codes, one per hanger type, each inside a container that
                // stays hidden until a code is added to it.
                LinearLayout ll_guapai = helper.getView(R.id.ll_guapai);
                LinearLayout ll_tiepai = helper.getView(R.id.ll_tiepai);
                LinearLayout ll_baipai = helper.getView(R.id.ll_baipai);
                LinearLayout ll_guadian = helper.getView(R.id.ll_guadian);

                LinearLayout ll_guapai_contain = helper.getView(R.id.ll_guapai_contain);
                LinearLayout ll_tiepai_contain = helper.getView(R.id.ll_tiepai_contain);
                LinearLayout ll_baipai_contain = helper.getView(R.id.ll_baipai_contain);
                LinearLayout ll_guadian_contain = helper.getView(R.id.ll_guadian_contain);

                helper.setVisibility(R.id.tv_desc, View.GONE);
                // Reused rows still hold the previous order's code views, so every row and
                // container is emptied and hidden before the clothes are walked.
                ll_guapai.removeAllViews();
                ll_tiepai.removeAllViews();
                ll_baipai.removeAllViews();
                ll_guadian.removeAllViews();
                ll_guapai_contain.setVisibility(View.GONE);
                ll_tiepai_contain.setVisibility(View.GONE);
                ll_baipai_contain.setVisibility(View.GONE);
                ll_guadian_contain.setVisibility(View.GONE);
                //状态不为签收时显示 衣架号
                if (item.getStatus() != 16) {
                    TextView textView;
                    boolean isGuapaiOmit = false;
                    boolean isBaipaiOmit = false;
                    boolean isTiepaiOmit = false;
                    boolean isGuadianOmit = false;
                    // Each row is capped by its child count: 7 for the guapai and tiepai rows, 3
                    // for guadian and 5 for baipai. The count includes whatever views
                    // ToolsUtils.setHangerCode adds, not just codes. On reaching the cap the row
                    // gets a "..." view, which lifts the count past the cap so it is added only
                    // once, and its omit flag stops further codes for that type.
                    for (ClothesBean cb : item.getClothes()) {
                        //每个位置排满后显示符号...
                        if (ll_guapai.getChildCount() == 7) {
                            textView = new TextView(getContext());
                            textView.setText("...");
                            ll_guapai.addView(textView);
                            isGuapaiOmit = true;
                        }
                        if (ll_tiepai.getChildCount() == 7) {
                            textView = new TextView(getContext());
                            textView.setText("...");
                            ll_tiepai.addView(textView);
                            isTiepaiOmit = true;
                        }
                        if (ll_guadian.getChildCount() == 3) {
                            textView = new TextView(getContext());
                            textView.setText("...");
                            ll_guadian.addView(textView);
                            isGuadianOmit = true;
                        }
                        if (ll_baipai.getChildCount() == 5) {
                            textView = new TextView(getContext());
                            textView.setText("...");
                            ll_baipai.addView(textView);
                            isBaipaiOmit = true;
                        }
                        //没有衣架号或衣物已取消、已签收时不显示 衣架号
                        if (cb.getHangerCode() == null || cb.getStatus() == 13 || cb.getStatus() == 16) {
                            helper.setVisibility(R.id.view_line, View.GONE);
                        } else {
                            String number = cb.getHangerCode();
                            // The hanger type picks the target row: 1 tiepai, 2 guadian, 3 baipai,
                            // 4 guapai. Any other type adds nothing.
                            switch (cb.getHangerType()) {
                                case 1://贴牌的衣架号
                                    if (!isTiepaiOmit) {
                                        View view = ToolsUtils.createView(getContext());
                                        textView = ToolsUtils.createTextView(getContext(), number);
                                        if (ll_tiepai_contain.getVisibility() == View.GONE)
                                            ll_tiepai_contain.setVisibility(View.VISIBLE);
                                        ToolsUtils.setHangerCode(ll_tiepai, view, textView);
                                    }
                                    break;
                                case 2://挂店的衣架号，带上取件区号
                                    if (!isGuadianOmit) {
                                        View view = ToolsUtils.createView(getContext());
                                        // Guadian codes are prefixed with the item's region and
                                        // two spaces.
                                        number = cb.getRegion() + "  " + number;
                                        textView = ToolsUtils.createTextView(getContext(), number);
                                        if (ll_guadian_contain.getVisibility() == View.GONE)
                                            ll_guadian_contain.setVisibility(View.VISIBLE);
                                        ToolsUtils.setHangerCode(ll_guadian, view, textView);
                                    }
                                    break;
                                case 3://白牌的衣架号
                                    if (!isBaipaiOmit) {
                                        View view = ToolsUtils.createView(getContext());
                                        // Baipai codes start with the order's pickup code and are
                                        // split after it. For example, with pickup code "1234" and
                                        // 12 clothes, orderCodeCount is 4 + 2 = 6. "123456" has 2
                                        // extra characters and becomes "1234  5-6", while
                                        // "1234037" has 3 and becomes "1234  03-7", cut at index
                                        // 6. A code with fewer than 2 extra characters is shown
                                        // unchanged.
                                        StringBuilder stringBuilder = new StringBuilder();
                                        String orderCode = item.getGetCode();
                                        String orderClothesCount = item.getClothes().size() + "";
                                        int orderCodeCount = orderCode.length() + orderClothesCount.length();
                                        int hangerCodeCount = number.length() - orderCode.length();
                                        if (hangerCodeCount == 2) {
                                            stringBuilder.append(number.substring(0, orderCode.length()));
                                            stringBuilder.append("  ");
                                            stringBuilder.append(number.substring(orderCode.length(), number.length() - 1));
                                            stringBuilder.append("-");
                                            stringBuilder.append(number.substring(number.length() - 1));
                                        } else if (hangerCodeCount > 2) {
                                            stringBuilder.append(number.substring(0, orderCode.length()));
                                            stringBuilder.append("  ");
                                            stringBuilder.append(number.substring(orderCode.length(), orderCodeCount));
                                            stringBuilder.append("-");
                                            stringBuilder.append(number.substring(orderCodeCount));
                                        } else {
                                            stringBuilder.append(number);
                                        }
                                        SpannableString spanString = new SpannableString(stringBuilder.toString());
                                        // The smaller size covers everything after the pickup
                                        // code, including the two spaces.
                                        spanString.setSpan(new RelativeSizeSpan(0.83f), Math.min(orderCode.length(), spanString.length()), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                        textView = ToolsUtils.createTextView(getContext(), number);
                                        textView.setText(spanString);
                                        if (ll_baipai_contain.getVisibility() == View.GONE)
                                            ll_baipai_contain.setVisibility(View.VISIBLE);
                                        ToolsUtils.setHangerCode(ll_baipai, view, textView);
                                    }
                                    break;
                                case 4://挂牌的衣架号
                                    if (!isGuapaiOmit) {
                                        View view = ToolsUtils.createView(getContext());
                                        textView = ToolsUtils.createTextView(getContext(), number);
                                        if (ll_guapai_contain.getVisibility() == View.GONE)
                                            ll_guapai_contain.setVisibility(View.VISIBLE);
                                        ToolsUtils.setHangerCode(ll_guapai, view, textView);
                                    }
                                    break;
                            }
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
                // Tab 1 never touches tv_type. Other tabs show the OrderType tag only for status
                // 14 and hide it otherwise.
                if (statusType != 1) {
                    if (item.getStatus() == 14) {
                        OrderType.Mode mode = OrderType.getAllOrderMode(item.getStatus());
                        helper.setVisibility(R.id.tv_type, View.VISIBLE);
                        helper.setText(R.id.tv_type, mode.name);
                        helper.setBackground(R.id.tv_type, mode.background);
                    } else {
                        helper.setVisibility(R.id.tv_type, View.GONE);
                    }
                }
                int payFlag = item.getPayFlag();
                long onAccountFee = item.getOnAccountFee();
                // The "有挂账" tag shows when payFlag is not 1 and the on-account fee is positive; a
                // zero or negative fee hides it.
                if (payFlag != 1 && onAccountFee > 0) {
                    helper.setVisibility(R.id.tv_pay, View.VISIBLE);
                    helper.setBackground(R.id.tv_pay, R.drawable.shape_getcode_btn_yellow_normal);
                    helper.setText(R.id.tv_pay, "有挂账");


                } else {
                    helper.setVisibility(R.id.tv_pay, View.GONE);
                }
                helper.setText(R.id.tv_orderid, "订单编号：" + item.getOrderNo());
                boolean urgent = item.isUrgent();//是否是急单
                int status = item.getStatus();//状态
                // The urgent tag shows only while the order's status is below 16.
                if (urgent && status < 16) {
                    helper.setVisibility(R.id.urgent_tag, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.urgent_tag, View.GONE);
                }
                List<ClothesBean> clothesBeanList = item.getClothes();
                String contact = item.getContact();

                TextView phoneTextView = (TextView) helper.getView(R.id.tv_phone);
                if (!TextUtils.isEmpty(contact)) {
                    phoneTextView.setText("手机：" + item.getPhone() + "（" + contact + "）");
                } else {
                    phoneTextView.setText("手机：" + item.getPhone());
                }
                // An all-digit query is highlighted in the phone line, since a digit string may be
                // part of the phone number.
                if (!TextUtils.isEmpty(AllOrderListActivity.searchContext) && AllOrderListActivity.searchContext.matches("^\\d+$")) {
                    EditTextUtil.highlightText(phoneTextView,AllOrderListActivity.searchContext);
                }
                if (item.getWashingMarks() != null) {
                    helper.setVisibility(R.id.washingMarks, View.VISIBLE);
                    helper.setText(R.id.washingMarks, "水洗唛编号：" + item.getWashingMarks());
                } else {
                    helper.setVisibility(R.id.washingMarks, View.GONE);
                }
                // The address row is hidden for statuses 4 to 12 and 16. An empty address hides it
                // for any status, which overrides the check above.
                if ((item.getStatus() >= 4 && item.getStatus() <= 12) || item.getStatus() == 16) {
                    helper.setVisibility(R.id.address_layout, View.GONE);
                }else {
                    helper.setVisibility(R.id.address_layout, View.VISIBLE);
                }


                if (TextUtils.isEmpty(item.getAddress())) {
                    helper.setVisibility(R.id.address_layout, View.GONE);
                }
                helper.setText(R.id.tv_address, item.getAddress());

                // Status 1 shows the appointment window, an optional remark and how long ago the
                // order was created. Status 2 shows only the window, and status 21 shows the time
                // the order waits to be opened.
                if (item.getStatus() == 1) {
                    //预约时间
                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);
                    if (item.getDesc() != null && item.getDesc().length() > 0) {
                        helper.setVisibility(R.id.tv_desc, View.VISIBLE);
                        helper.setText(R.id.tv_desc, "备注：" + item.getDesc());
                    } else {
                        helper.setVisibility(R.id.tv_desc, View.GONE);
                    }
                    // A missing date is caught here and clears the field's text.
                    try {
                        helper.setText(R.id.tv_img_type, "预约时间：" + ToolsUtils.getData(item.getOrderStartTime().get$date()) + ToolsUtils.getTime(item.getOrderEndTime().get$date()));
                    } catch (Exception e) {
                        helper.setText(R.id.tv_img_type, "");
                    }
                    try {
                        // A failure converting the creation time hides the relative time instead
                        // of showing a partial value.
                        helper.setVisibility(R.id.tv_time, View.VISIBLE);
                        helper.setText(R.id.tv_time, DateUtils.fromToday(ToolsUtils.getDateType(item.getCreateTime().get$date())));

                    } catch (Exception e) {
                        helper.setVisibility(R.id.tv_time, View.GONE);
                    }
                } else if (item.getStatus() == 2) {
                    //预约时间
                    helper.setVisibility(R.id.tv_time, View.GONE);
                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);
                    try {
                        helper.setText(R.id.tv_img_type, "预约时间：" + ToolsUtils.getData(item.getOrderStartTime().get$date()) + ToolsUtils.getTime(item.getOrderEndTime().get$date()));
                    } catch (Exception e) {
                    }
                } else if (item.getStatus() == 21) {
                    //待开单时间
                    helper.setVisibility(R.id.tv_time, View.GONE);
                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);
                    try {
                        helper.setText(R.id.tv_img_type, "待开单时间：" + ToolsUtils.getData(item.getPreCReceivedTime().get$date()));
                    } catch (Exception e) {
                    }
                } else {
                    //开单时间,签收时间
                    helper.setVisibility(R.id.tv_time, View.GONE);
                    // All other statuses show one time: tab 1 shows when the order was opened
                    // ("开单"), other tabs show when it was signed for ("签收"). A missing date is
                    // swallowed.
                    try {
                        if (statusType == 1) {
                            helper.setText(R.id.tv_img_type, "开单：" + ToolsUtils.getData(item.getCReceivedTime().get$date()));
                        } else {
                            helper.setText(R.id.tv_img_type, "签收：" + ToolsUtils.getData(item.getFinishTime().get$date()));
                        }
                    } catch (Exception e) {
                    }
                }
                // The clothes count comes from the recorded count string, and an empty string
                // hides the line.
                if (StringUtils.isEmpty(item.getRecordClothesCount())) {
                    helper.setVisibility(R.id.tv_goods_counts, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_goods_counts, View.VISIBLE);
                    helper.setText(R.id.tv_goods_counts, "衣物：" + item.getRecordClothesCount() + "件");
                }


                helper.setVisibility(R.id.tv_order_create, View.GONE);
                // The source line shows only when pathFlag is positive. OrderUtils turns the flag
                // and point name into the label.
                if (item.getPathFlag() > 0) {
                    helper.setVisibility(R.id.orderSourceText, View.VISIBLE);
                    helper.setText(R.id.orderSourceText, "订单来源：" + OrderUtils.getOrderSource(item.getPathFlag(), item.getPointName()));
                } else {
                    helper.setVisibility(R.id.orderSourceText, View.GONE);
                }
            }
        };
        orderEmptyLayoutCustom.setAdapter(commonAdapter);
        orderEmptyLayoutCustom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps at positions at or beyond orderList.size().
                if (position > orderList.size() - 1) return;
                Intent intent = new Intent(getActivity(), OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", true);
                intent.putExtra("orderId", orderList.get(position).get_id().get$oid());
                // Passes statusType + 600, the same value onEvent compares against, so an
                // UpDataListEvent carrying it flags this tab for reload.
                intent.putExtra("eventbusType", statusType + 600);
                // The history tab opens details with queryType 3; other tabs pass their own
                // statusType.
                if (statusType == 0) {
                    intent.putExtra("queryType", 3);
                } else {
                    intent.putExtra("queryType", statusType);
                }
                startActivity(intent);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // Scrolling to the end of the list calls onLoadMoreList, which requests the page in
        // pageIndex.
        orderEmptyLayoutCustom.setOnMoreListViewListener(this, refreshLayout);
    }

    /**
     * Last radio id handled by the time filter. It is reset to 0 when the group is cleared (id
     * -1), so picking the same preset again after cancel still applies.
     */
    int lastCheckId = 0;

    /**
     * Built once per fragment by the first filter tap. The start and end text views are kept in
     * fields so the date pickers can write into them.
     */
    private void showTimeSelectDialog() {
        timeSelectDialog = new TimeSelectDialog(getActivity(), R.style.dialog_setting);
        timeSelectDialog.show();
        final LinearLayout timeLayout = timeSelectDialog.findViewById(R.id.timeLayout);
        RadioGroup timeRadioGroup = timeSelectDialog.findViewById(R.id.timeRadioGroup);
        tv_start = timeSelectDialog.findViewById(R.id.tv_start);
        tv_end = timeSelectDialog.findViewById(R.id.tv_end);
        final ClearEditText et_name = timeSelectDialog.findViewById(R.id.et_name);
        final ClearEditText et_color = timeSelectDialog.findViewById(R.id.et_color);
        final TextView tv_order_source = timeSelectDialog.findViewById(R.id.tv_order_source);
        View orderSourceLayout = timeSelectDialog.findViewById(R.id.orderSourceLayout);
        orderSourceLayout.setVisibility(View.VISIBLE);



        // The collection-point row is shown only if points have already loaded when the dialog is
        // first built.
        if (pointListBeanData !=null && pointListBeanData.size()>0){
            View merchantPointLayout = timeSelectDialog.findViewById(R.id.merchantPointLayout);
            merchantPointLayout.setVisibility(View.VISIBLE);
        }
        final TextView tvMerchantPoint =  timeSelectDialog.findViewById(R.id.tvMerchantPoint);

        Button btn_cancle = timeSelectDialog.findViewById(R.id.btn_cancle);
        Button btn_ok = timeSelectDialog.findViewById(R.id.btn_ok);

        timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck from the cancel button reports -1, which only resets lastCheckId.
                if (lastCheckId == checkedId || checkedId==-1){
                    lastCheckId=0;
                    return;
                }
                lastCheckId = checkedId;
                timeLayout.setVisibility(View.GONE);
                // A preset range also commits the typed name and color, closes the dialog and
                // refreshes at once. The custom choice only reveals the start and end fields and
                // waits for OK.
                clotheName = et_name.getText().toString().trim();
                color = et_color.getText().toString().trim();
                if (checkedId == R.id.day3RadioBtn) {
                    // Index 1 of the pair becomes the start at the beginning of its day and index
                    // 0 becomes the end at the day's last second. The same pattern repeats for the
                    // 7, 30 and 90 day presets.
                    List<String> startEnd = DateYMDUtils.getStartEndYMD(-3);
                    startTime = startEnd.get(1) + " 00:00:00";
                    endTime = startEnd.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();
                } else if (checkedId == R.id.day7RadioBtn) {
                    List<String> startEnd = DateYMDUtils.getStartEndYMD(-7);
                    startTime = startEnd.get(1) + " 00:00:00";
                    endTime = startEnd.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();
                } else if (checkedId == R.id.day30RadioBtn) {
                    List<String> startEnd = DateYMDUtils.getStartEndYMD(-30);
                    startTime = startEnd.get(1) + " 00:00:00";
                    endTime = startEnd.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();
                } else if (checkedId == R.id.day90RadioBtn) {
                    List<String> startEnd = DateYMDUtils.getStartEndYMD(-90);
                    startTime = startEnd.get(1) + " 00:00:00";
                    endTime = startEnd.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();
                } else if (checkedId == R.id.timeCustomRadioBtn) {
                    timeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStartCalendarDatePickerDialog();
            }
        });
        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndCalendarDatePickerDialog();
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel clears every filter and its display but neither closes the dialog nor
                // reloads. The cleared values take effect on the next OK, preset or refresh.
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
            public void onClick(View view) {

                // OK commits name and color, then rejects an end day earlier than the start day.
                // The check runs only when endTime is set, and a ParseException, such as an empty
                // startTime, skips it and still refreshes.
                clotheName = et_name.getText().toString().trim();
                color = et_color.getText().toString().trim();
                try {
                    if (!TextUtils.isEmpty(endTime)) {
                        Date start = dateFormat.parse(startTime);
                        Date end = dateFormat.parse(endTime);
                        if (end.getTime() < start.getTime()) {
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
                // The source list is rebuilt on every tap. "-1" means all sources, and
                // requestPublic sends no pathFlag for it; the other ids are the flags OrderUtils
                // labels.
                List<ValueBean> valueBeans = new ArrayList<>();
                valueBeans.add(new ValueBean("-1","全部"));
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
                        orderSourceValueBean = null;
                        tv_order_source.setText("");
                    }

                    @Override
                    public void determine(Dialog dialog, int id) {
                        dialog.dismiss();
                        // The dialog reports the index of the chosen entry in valueBeans.
                        orderSourceValueBean = valueBeans.get(id);
                        tv_order_source.setText(orderSourceValueBean.getName());
                    }
                });
            }
        });

        tvMerchantPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<ValueBean> valueBeans = new ArrayList<>();
                // Only points with a non-empty name are offered, each keyed by its point id.
                for (PointListBean pl:pointListBeanData){
                    if (!TextUtils.isEmpty(pl.getName())){
                        valueBeans.add(new ValueBean(pl.get_id(),pl.getName()));
                    }
                }

                   DialogUtils.showDataBeanListDialog(getActivity(), valueBeans, "选择代收网点", new DialogUtils.MyDialogIdInterface() {
                    @Override
                    public void cancel(Dialog dialog) {
                          dialog.dismiss();
                        merchantPointValueBean= null;
                        tvMerchantPoint.setText("");
                    }

                    @Override
                    public void determine(Dialog dialog, int id) {
                        dialog.dismiss();
                        merchantPointValueBean= valueBeans.get(id);
                        tvMerchantPoint.setText(merchantPointValueBean.getName());
                    }
                });
            }
        });

    }

    /**
     * Builds the start time as "yyyy-MM-dd HH:mm", with month, day, hour and minute padded to two
     * digits, so month 3 becomes "03" and minute 45 stays "45". Closing the picker without
     * confirming leaves startTime as it was.
     */
    private void showStartCalendarDatePickerDialog() {
        calendarDatePickerDialog = new CalendarDatePickerDialog(getContext(), new CalendarDatePickerDialog.MyDialogInterface() {
            @Override
            public void determine(Dialog mDialog, int onSelectDialogYear, int onSelectDialogMoth, int onSelectDialogDay, int onSelectDialogHour, int onSelectDialogMunite) {
                mDialog.dismiss();
                String selectDialogMoth;
                if (onSelectDialogMoth < 10) {
                    selectDialogMoth = "0" + onSelectDialogMoth;
                } else {
                    selectDialogMoth = onSelectDialogMoth + "";
                }
                String selectDialogDay;
                if (onSelectDialogDay < 10) {
                    selectDialogDay = "0" + onSelectDialogDay;
                } else {
                    selectDialogDay = onSelectDialogDay + "";
                }
                String selectDialogHour;
                if (onSelectDialogHour < 10) {
                    selectDialogHour = "0" + onSelectDialogHour;
                } else {
                    selectDialogHour = onSelectDialogHour + "";
                }
                String selectDialogMunite;
                if (onSelectDialogMunite < 10) {
                    selectDialogMunite = "0" + onSelectDialogMunite;
                } else {
                    selectDialogMunite = onSelectDialogMunite + "";
                }
                startTime = onSelectDialogYear + "-" + selectDialogMoth + "-" + selectDialogDay + " " + selectDialogHour + ":" + selectDialogMunite;
                tv_start.setText(startTime);
            }

            @Override
            public void closeButton(Dialog mDialog) {

            }
        });
    }

    /**
     * Same as the start picker, but writes endTime and the end field.
     */
    private void showEndCalendarDatePickerDialog() {
        calendarDatePickerDialog = new CalendarDatePickerDialog(getContext(), new CalendarDatePickerDialog.MyDialogInterface() {
            @Override
            public void determine(Dialog mDialog, int onSelectDialogYear, int onSelectDialogMoth, int onSelectDialogDay, int onSelectDialogHour, int onSelectDialogMunite) {
                mDialog.dismiss();
                String selectDialogMoth;
                if (onSelectDialogMoth < 10) {
                    selectDialogMoth = "0" + onSelectDialogMoth;
                } else {
                    selectDialogMoth = onSelectDialogMoth + "";
                }
                String selectDialogDay;
                if (onSelectDialogDay < 10) {
                    selectDialogDay = "0" + onSelectDialogDay;
                } else {
                    selectDialogDay = onSelectDialogDay + "";
                }
                String selectDialogHour;
                if (onSelectDialogHour < 10) {
                    selectDialogHour = "0" + onSelectDialogHour;
                } else {
                    selectDialogHour = onSelectDialogHour + "";
                }
                String selectDialogMunite;
                if (onSelectDialogMunite < 10) {
                    selectDialogMunite = "0" + onSelectDialogMunite;
                } else {
                    selectDialogMunite = onSelectDialogMunite + "";
                }
                endTime = onSelectDialogYear + "-" + selectDialogMoth + "-" + selectDialogDay + " " + selectDialogHour + ":" + selectDialogMunite;
                tv_end.setText(endTime);
            }

            @Override
            public void closeButton(Dialog mDialog) {

            }
        });
    }

    /**
     * Tab id from the "status" argument: 0 history, 1, 2 and 3 each select their own endpoint in
     * onLoadMoreList. It is read in onFragmentFirstVisible and again in onResume.
     */
    private int statusType;

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Sets the tab's hint, with history searchable only by phone or order number, and its
        // empty view. It loads at once only when the shared query is empty.
        statusType = getArguments().getInt("status");
        OkLogger.i(statusType + "------>onFragmentFirstVisible被调用");
        if (statusType == 0) {
            mEditSearch.setHint("手机号/订单号");
            tv_statistics.setText("签收时间超过一年且无挂账的订单");
        } else {
            mEditSearch.setHint("姓名/手机号/订单号/水洗唛");
        }
        orderEmptyLayoutCustom.setEmptyView(statusType);
        if (TextUtils.isEmpty(AllOrderListActivity.searchContext)) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
        // Collection points are fetched on each first visibility, so the filter dialog can offer
        // them.
        merchantPointListUsingGET();

    }

    /**
     * Stores the tab id in the arguments that onFragmentFirstVisible and onResume read.
     */
    public static Fragment newInstance(int status) {
        OrderListFragment f = new OrderListFragment();
        Bundle b = new Bundle();
        b.putInt("status", status);
        f.setArguments(b);
        return f;
    }

    /**
     * loadMore receives pageIndex before it is increased, so it sees the number of the page just
     * loaded and its size. After the rows are appended, isSearch is cleared so a new search can
     * start.
     */
    private void updateUi(List<OrdersBean> ordersBeen) {
        int size = ordersBeen.size();
        orderEmptyLayoutCustom.loadMore(pageIndex, size, statusType);
        orderList.addAll(ordersBeen);
        commonAdapter.notifyDataSetChanged();
        OkLogger.i("-->加载结束:orderList-size:" + orderList.size() + ",size=" + size + ",pageIndex=" + pageIndex);
        pageIndex++;
        isSearch = false;
    }

    /**
     * Shared by every list request. A page-1 reply clears the list and the list view, and fetches
     * the count line on non-history tabs when no query is set; later pages only append. The
     * reply's containHistory flag decides whether the next load also sends historyPageIndex.
     */
    JsonCallback<LzyResponse<OrderListBean>> jsonCallback = new JsonCallback<LzyResponse<OrderListBean>>() {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<OrderListBean>> response) {
            if (pageIndex == 1) {
                orderList.clear();
                orderEmptyLayoutCustom.clearAll();
                commonAdapter.notifyDataSetInvalidated();
                if (statusType != 0 && StringUtils.isEmpty(AllOrderListActivity.searchContext)) {
                    loadStatusNumber();
                }
            }
            containHistory = response.body().getData().isContainHistory();
            if (!containHistory) {
                historyPageIndex = 1;
            } else {
                historyPageIndex++;
            }
            OkLogger.i("historyPageIndex containHistory" + containHistory);
            updateUi(response.body().getData().getOrders());
        }

        @Override
        public synchronized void onError(Response<LzyResponse<OrderListBean>> response) {
            super.onError(response);
            // Clears isSearch after a failure so the next search is not blocked.
            isSearch = false;
        }

        @Override
        public synchronized void onFinish() {
            // Runs after success or failure and stops the refresh spinner.
            super.onFinish();
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
        }
    };
    /**
     * Status list of the last list request built. loadStatusNumber reuses it, so the count must
     * follow a list request for the same tab.
     */
    String statuss = null;

    /**
     * Each tab has its own endpoint and status list: history sends the full list with sortType 1,
     * tab 1 sends sortType 1, tab 2 sends statuses 14 and 16 with sortType 2, and tab 3 sends only
     * status 21. All requests are tagged with this fragment, so onRefresh can cancel them.
     */
    @Override
    public void onLoadMoreList() {
        Request request = null;
        if (statusType == 0) {//历史订单
            request = OkGo.post("https://api.shop.example/acc/soa/appApi/getMerchantOrderFileList").tag(this);
            statuss = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,21,22,24,30,31";
            request.params("sortType", 1);
            request.params("clotheStatus", statuss);
        } else if (statusType == 1) {
            request = OkGo.post("https://api.shop.example/acc/soa/appApi/getMerchantOrderList").tag(this);
            statuss = "1,2,3,4,5,6,7,8,9,10,11,12,13,21";
            request.params("sortType", 1);
            request.params("clotheStatus", statuss.replace("13,", ""));//去掉13：取消
        } else if (statusType == 2) {
            request = OkGo.post("https://api.shop.example/acc/soa/appApi/getMerchantOrderBakList").tag(this);
            statuss = "14,16";
            request.params("sortType", 2);
            request.params("clotheStatus", statuss);
        } else if (statusType == 3) {
            request = OkGo.post("https://api.shop.example/acc/soa/appApi/getOrderListByStatusNew").tag(this);
            statuss = "21";
        }

        // historyPageIndex is sent only after a reply has reported history; a refresh sets
        // containHistory back to false.
        if (containHistory) {
            request.params("historyPageIndex", historyPageIndex);
        }
        request.params("pageIndex", pageIndex);//页码
        request.params("status", statuss);//状态类型
        requestPublic(request);
        // Every page goes through the same jsonCallback, which tells a first page from a later one
        // by pageIndex.
        request.execute(jsonCallback);
    }

    /**
     * Loads up to 1000 collection points for the filter dialog. Once a cached copy exists, the
     * cache mode serves it without a network call. Errors are ignored, which leaves the list null.
     */
    private void merchantPointListUsingGET() {
        OkGo.<LzyResponse2<PointListBean>>get("https://gw.shop.example/merchant/acc/soa/admin/merchantPoint/MerchantPointList")
                .tag(this)
                .params("pageIndex", 1)
                .params("pageSize", 1000)
                .cacheKey("https://gw.shop.example/merchant/acc/soa/admin/merchantPoint/MerchantPointList")
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)   //先使用缓存，没有缓存时去服务器请求
                .execute(new JsonCallback<LzyResponse2<PointListBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse2<PointListBean>> response) {
                        pointListBeanData = response.body().getData();
                    }

                    @Override
                    public void onCacheSuccess(Response<LzyResponse2<PointListBean>> response) {
                        super.onCacheSuccess(response);
                        pointListBeanData = response.body().getData();
                    }

                    @Override
                    public void onError(Response<LzyResponse2<PointListBean>> response) {
                    }
                });
    }

    /**
     * Unregisters from EventBus to match the register in initView.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus处理UpDataListEvent
     *
     * @param upDataListEvent upDataListEvent
     */
    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent) {
        if (upDataListEvent.getType() == statusType + 600) {
            isEventBusList = true;
        }
    }

    /**
     * A flagged tab reloads with the spinner showing. Otherwise the search box is synced to the
     * shared query, or emptied when the query is empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        statusType = getArguments().getInt("status");
        OkLogger.i(statusType + "------>onResume被调用");
        if (isEventBusList) {
            isEventBusList = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
        } else if (!TextUtils.isEmpty(AllOrderListActivity.searchContext)) {
            //修改输入信息后保存数据
            if (mEditSearch != null && !mEditSearch.getText().toString().equals(AllOrderListActivity.searchContext)) {
                mEditSearch.setText(AllOrderListActivity.searchContext);
                mEditSearch.setSelection(AllOrderListActivity.searchContext.length());
            }
        } else {
            if (mEditSearch.getText().length() > 0) {
                mEditSearch.setText("");
            }
        }
    }

    /**
     * Restarts from page 1 without history paging and cancels every request tagged with this
     * fragment, including the count request, before issuing the new page-1 request.
     */
    @Override
    public void onRefresh() {
        synchronized (lock) {
            //从第一页重新请求
            pageIndex = 1;
            containHistory = false;
            historyPageIndex = 1;
            OkGo.getInstance().cancelTag(this);
            onLoadMoreList();
            OkLogger.i("------>onRefresh");
        }
    }

    /**
     * Fetches the count line for tabs 1 and 2 only. Tab 1 sends the status list and drops status
     * 13 from clotheStatus, and tab 2 sends its list as is. The result reads as N orders with M
     * clothes.
     */
    private void loadStatusNumber() {
        OkLogger.i("loadStatusNumber值statusStr==" + statuss);
        Request request = null;
        if (statusType == 1) {
            request = OkGo.post("https://api.shop.example/acc/soa/appApi/getMerchantOrderCount").tag(this);
            request.params("status", statuss);
        } else if (statusType == 2) {
            request = OkGo.post("https://api.shop.example/acc/soa/appApi/getMerchantOrderBakCount").tag(this);
        } else {
            return;
        }
        request.params("needClothCount", 1);
        request.params("clotheStatus", statusType == 1 ? statuss.replace("13,", "") : statuss);
        requestPublic(request);
        request.execute(new JsonCallback<LzyResponse<OrderAndClothCountBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<OrderAndClothCountBean>> response) {
                OrderAndClothCountBean orderAndClothCountBean = response.body().data;
                long allOrderCount = orderAndClothCountBean.getTotal();
                long countAll = orderAndClothCountBean.getClothCount();
                tv_statistics.setText(allOrderCount + "个订单（衣物" + countAll + "件），每10分钟刷新");
                // On tab 1, a non-empty message in the count reply is shown in a dialog.
                if (statusType == 1 && !TextUtils.isEmpty(orderAndClothCountBean.getMsg())) {
                    DialogUtils.showUnsignedHintDialog(getActivity(), orderAndClothCountBean.getMsg());
                }
            }

            @Override
            public void onError(Response<LzyResponse<OrderAndClothCountBean>> response) {
                // A 503 shows a toast and the failure text at once. Other errors show a dialog
                // with the server's message, and its confirm button sets the failure text.
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                if (httpErrorException.getCode() == 503) {
                    ToastUtils.showLong("网络连接不稳定，请重试。");
                    tv_statistics.setText("查询失败,请刷新");
                } else {
                    DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "查询失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                            tv_statistics.setText("查询失败,请刷新");
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

    }

    private void loadNoPayment(String countOk) {
        Request request = OkGo.post(Urls.URL_countNoPayAfterReceivedOrder).tag(this);
        requestPublic(request);
        request.execute(new JsonCallback<LzyResponse<StatusNumberBean.ListBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<StatusNumberBean.ListBean>> response) {
                int count = response.body().data.getCount();
                tv_statistics.setText(countOk + "个订单（未支付" + count + "个），每两分钟刷新");

            }

            @Override
            public void onError(Response<LzyResponse<StatusNumberBean.ListBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                if (httpErrorException.getCode() == 503) {
                    ToastUtils.showLong("网络连接不稳定，请重试。");
                    tv_statistics.setText("查询失败,请刷新");
                } else {
                    DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "查询失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                            tv_statistics.setText("查询失败,请刷新");
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

    }

    /**
     * Adds the filters shared by list and count requests: pathFlag unless the source is "-1",
     * pointId when a point is chosen, and cpo when the shared query is non-empty. Color, clothe
     * name and the two times are always sent, even when empty.
     */
    private void requestPublic(Request request) {
        if (orderSourceValueBean != null && !orderSourceValueBean.getId().equals("-1")){
            request.params("pathFlag",orderSourceValueBean.getId());//订单来源
        }
        if (merchantPointValueBean!=null){
            request.params("pointId",merchantPointValueBean.getId());//代收网点
        }
        if (!StringUtils.isEmpty(AllOrderListActivity.searchContext)) {
            request.params("cpo", AllOrderListActivity.searchContext);
        }
        request.params("color", color)
                .params("clotheName", clotheName)
                .params("startTime", startTime)
                .params("endTime", endTime);
    }

    /***
     获得通知短信余额
     */
    private void getMsgBalance() {
        // Reads merchantId from SPUtils, defaulting to "". A count below 1 opens the top-up
        // screen; any other count fetches the member code.
        PostRequest<LzyResponse<MessageBean>> request = OkGo.<LzyResponse<MessageBean>>post("https://api.shop.example/acc/soa/appApi/getMerchantMsgInfo").tag(this);
        // 创建参数
        HttpParams params = new HttpParams();
        params.put("merchantId", (String) SPUtils.get(getActivity(), "merchantId", ""));
        request.params(params);
        request.execute(new JsonCallback<LzyResponse<MessageBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<MessageBean>> response) {
                // 没有短信数量时去充值
                if (response.body().getData().getCount() <1) {
                    Intent intent = new Intent(getActivity(), MsgBalanceActivity.class);
                    startActivity(intent);
                }else{//有短信数量
                    getCodeFetch();
                }
            }

            @Override
            public void onError(Response<LzyResponse<MessageBean>> response) {
                ToastUtils.showShort("查询通知短信余额失败，请重试！");

            }
        });
    }

    /***
     获取会员活码
     */
    private void getCodeFetch() {
        // Requests the member code with merchantId appended to the path. This request has no tag,
        // so onRefresh does not cancel it.
        OkGo.<LzyResponse<String>>get("https://gw.shop.example/merchant/acc/soa/merchant/loose/code/fetch/" + SPUtils.get(getActivity(), "merchantId", ""))
                .execute(new DialogCallback<LzyResponse<String>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<LzyResponse<String>> response) {
                        // A reply with a body opens the code screen with the returned data as
                        // "imgMemberLiveCodeUrl". A missing response or body shows a failure
                        // dialog with no message.
                        if (response != null && response.body() != null) {
                            String imgMemberLiveCodeUrl ;
                            imgMemberLiveCodeUrl = response.body().data;
                            Intent intent = new Intent(getActivity(), MemberLiveCodeActivity.class);
                            intent.putExtra("imgMemberLiveCodeUrl", imgMemberLiveCodeUrl);
                            startActivity(intent);
                        } else {
                            DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "获取会员活码失败", "", "关闭", new DialogUtils.MyDialogInterface() {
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
                        // Shows the server's error message in a failure dialog whose buttons only
                        // close it.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "获取会员活码失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

}
