/*
 * Shows one member's orders as a paged list with pull-to-refresh, load-more, a phone/order-number
 * search box and a lazily built filter dialog. onFragmentFirstVisible reads status and userId from
 * the arguments and calls onRefresh. onRefresh resets the paging state, cancels requests tagged
 * with this fragment and calls onLoadMoreList, which posts to one of two URLs depending on status.
 * Every response goes through the shared jsonCallback into updateUi, which appends the rows,
 * advances pageIndex and replays any query typed meanwhile. The adapter's convert rebuilds every
 * optional part of a recycled row from the order's status, hanger codes, payment and time fields.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab2.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.PointListBean;
import com.gallerel.xiyijiang.bean.ValueBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.MyTextWatcher;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.DateYMDUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.OrderUtils;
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

/*
    订单列表
 */
public class MemberOrderListFragment extends BaseFragment implements OrderMoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private OrderEmptyLayout mListView;
    private ClearEditText mEditSearch;
    /**
     * Number of the page the next request asks for. onRefresh sets it to 1 and updateUi adds one
     * after each successful page, so it is 2 once the first page has arrived.
     */
    private int pageIndex = 1;
    /**
     * Read from the arguments in onFragmentFirstVisible. A value of 0 selects the first URL, with
     * search and history paging; any other value selects the second URL.
     */
    private int status;
    private CommonAdapter commonAdapter;
    /**
     * The adapter's backing list. The same instance is handed to CommonAdapter and only cleared or
     * appended to, never reassigned, so the adapter always sees the current rows.
     */
    private List<OrdersBean> orderList;
    private boolean containHistory = false;//是否包含历史数据
    private int historyPageIndex = 1;//如果containHistory=true,那历史数据从1开始

    private TimeSelectDialog timeSelectDialog;
    private TextView tv_start;
    private TextView tv_end;

    /**
     * Filter values kept by the filter dialog; an empty string means the value is unset, and the
     * dialog's cancel button sets them all back to "".
     */
    private String color = "";
    private String clotheName = "";
    private String startTime = "";
    private String endTime = "";

    /**
     * The pattern holds only a date, and DateFormat.parse ignores text after the parsed part, so
     * the OK button compares start and end at whole-day granularity even when the strings carry
     * hours and minutes.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Id of the radio button last handled by the time filter, where 0 means none. It lets a repeat
     * of the same id be ignored and is reset when the group is cleared.
     */
    int lastCheckId = 0;
    /**
     * A query typed while a load was running. updateUi replays it once that load's page arrives;
     * it is null when nothing is pending.
     */
    private String search;
    /**
     * True from the moment a search-triggered refresh starts until its load finishes in updateUi
     * or onFinish. While it is true, new text is parked in search instead of starting another
     * request.
     */
    private boolean isSearch;
    /**
     * Comma-separated status list sent as the status parameter, and also as clotheStatus for
     * non-zero status. It is rebuilt on every request.
     */
    String statuss = null;
    /**
     * The current query. On status 0 requests it is sent as cpo; when it is empty or null, no cpo
     * is sent.
     */
    private String searchContext;
    /**
     * Set by onEvent and consumed by onResume, so a list-update event causes exactly one reload
     * the next time the fragment resumes.
     */
    private boolean isEventBusList;
    private TextView tv_statistics;
    /**
     * Taken from the arguments and sent with every request.
     */
    private String userId;

    @Override
    public int onCreateResource() {
        return R.layout.order_common_search_empty_listview;
    }

    @Override
    public void initView(View view) {
        // Paired with the unregister in onDestroy, so events arrive for the whole view lifetime
        // even while hidden; onEvent only sets a flag.
        EventBus.getDefault().register(this);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        mListView = view.findViewById(R.id.lv_order);
        mEditSearch = view.findViewById(R.id.edit_search);

        LinearLayout ll_select = view.findViewById(R.id.ll_select);
        // The filter row is hidden. Its click handler builds the dialog on the first click and
        // re-shows that same instance afterwards, keeping earlier inputs and listeners.
        ll_select.setVisibility(View.GONE);
        ll_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeSelectDialog == null) {
                    showTimeSelectDialog();
                } else {
                    timeSelectDialog.show();
                }
            }
        });
        tv_statistics = view.findViewById(R.id.tv_statistics);

        mEditSearch.setHint("手机号/订单号");
        // The keyboard search action starts a load only when no search is running and the query is
        // non-empty. Returning false lets the editor continue its default handling.
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (!isSearch && !TextUtils.isEmpty(searchContext)) {
                        hideSoftInput();
                        // search is cleared first so that updateUi does not replay the same query
                        // after this load.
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
            public void load(String content) {
                OkGo.getInstance().cancelTag(this);
                // searchContext is updated at once so that the request about to be made, or the
                // next one, carries the latest text. search keeps the same text as a pending
                // query.
                searchContext = content;
                search = content;
                // With no load running, the pending query is dropped and a refresh starts now.
                // Otherwise search stays set: typing "13" while "1" is loading leaves search =
                // "13", and updateUi reloads with it after the page for "1" arrives.
                if (!isSearch) {
                    OkLogger.i("-->可进入--》");
                    search = null;
                    isSearch = true;
                    onRefresh();
                } else {
                    OkLogger.i("-->正在加载--》");
                }
            }
        }, refreshLayout));

        TextView searchTextBtn = view.findViewById(R.id.searchTextBtn);
        searchTextBtn.setVisibility(View.VISIBLE);
        searchTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFastClick comes from BaseFragment; when it reports true, the tap is ignored.
                if (isFastClick())
                    return;
                if (!isSearch && !TextUtils.isEmpty(searchContext)) {
                    hideSoftInput();
                    search = null;
                    isSearch = true;
                    onRefresh();
                }
            }
        });

        ImageView scanCodeImage = view.findViewById(R.id.scanCodeImage);
        scanCodeImage.setVisibility(View.GONE);

        //订单号，手机号，衣物信息，下单时间
        orderList = new ArrayList<>();
        // Rows are recycled, so convert first resets each optional view (status colour, code rows,
        // badges, note) and then decides visibility from the order alone.
        commonAdapter = new CommonAdapter<OrdersBean>(getContext(), orderList, R.layout.item_list_common_delivery) {
            @Override
            public void convert(ViewHolder helper, OrdersBean item) {
                int orderStatus = item.getStatus();
                // The colour is reset on every bind so that the accent colour used for status 12
                // does not carry over into a reused row.
                helper.setTextColor(R.id.tv_status, getResources().getColor(R.color.color_title));
                // The partial-sign and partial-wash flags outrank the numeric status. Statuses 3
                // and 4 share one label, as do 10 and 11, and any status not listed hides the
                // label.
                if (item.isSignPart()) {
                    helper.setText(R.id.tv_status, "部分签收");
                    helper.setVisibility(R.id.tv_status, View.VISIBLE);
                } else if (item.isWashPart()) {
                    helper.setText(R.id.tv_status, "部分洗好");
                    helper.setVisibility(R.id.tv_status, View.VISIBLE);
                } else if (orderStatus == 3 || orderStatus == 4) {
                    helper.setText(R.id.tv_status, "已开单");
                    helper.setVisibility(R.id.tv_status, View.VISIBLE);
                } else if (orderStatus == 10) {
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
                } else if (orderStatus == 11) {
                    helper.setText(R.id.tv_status, "全部洗好");
                    helper.setVisibility(R.id.tv_status, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.tv_status, View.GONE);
                }
                // There is one row of hanger codes per hanger type. Each row sits in a contain
                // wrapper that stays hidden until a code of that type is added.
                LinearLayout ll_guapai = (LinearLayout) helper.getView(R.id.ll_guapai);
                LinearLayout ll_tiepai = (LinearLayout) helper.getView(R.id.ll_tiepai);
                LinearLayout ll_baipai = (LinearLayout) helper.getView(R.id.ll_baipai);
                LinearLayout ll_guadian = (LinearLayout) helper.getView(R.id.ll_guadian);

                LinearLayout ll_guapai_contain = (LinearLayout) helper.getView(R.id.ll_guapai_contain);
                LinearLayout ll_tiepai_contain = (LinearLayout) helper.getView(R.id.ll_tiepai_contain);
                LinearLayout ll_baipai_contain = (LinearLayout) helper.getView(R.id.ll_baipai_contain);
                LinearLayout ll_guadian_contain = (LinearLayout) helper.getView(R.id.ll_guadian_contain);

                // All four rows are emptied and hidden before filling, because a recycled row
                // still holds the previous order's codes.
                helper.setVisibility(R.id.tv_desc, View.GONE);
                ll_guapai.removeAllViews();
                ll_tiepai.removeAllViews();
                ll_baipai.removeAllViews();
                ll_guadian.removeAllViews();

                ll_guapai_contain.setVisibility(View.GONE);
                ll_tiepai_contain.setVisibility(View.GONE);
                ll_baipai_contain.setVisibility(View.GONE);
                ll_guadian_contain.setVisibility(View.GONE);

                // Orders with status 16 show no hanger codes at all.
                if (item.getStatus() != 16) {
                    // A flag turns true once its row is capped; after that, codes of that type are
                    // skipped for this order.
                    boolean guapai = false;
                    boolean baipai = false;
                    boolean tiepai = false;
                    boolean guadian = false;
                    for (ClothesBean clothesBean : item.getClothes()) {

                        // The caps compare child counts, which include whatever setHangerCode adds
                        // as well as the "..." marker. The marker pushes the count past the cap,
                        // so each equality fires at most once per row. The check runs before the
                        // current item is placed, so a row that reaches its cap on the last item
                        // gets no marker.
                        if (ll_guapai.getChildCount() == 7) {
                            TextView textOmit = new TextView(getContext());
                            textOmit.setText("...");
                            ll_guapai.addView(textOmit);
                            guapai = true;
                        }

                        if (ll_tiepai.getChildCount() == 7) {
                            TextView textOmit = new TextView(getContext());
                            textOmit.setText("...");
                            ll_tiepai.addView(textOmit);
                            tiepai = true;
                        }

                        if (ll_guadian.getChildCount() == 3) {
                            TextView textOmit = new TextView(getContext());
                            textOmit.setText("...");
                            ll_guadian.addView(textOmit);
                            guadian = true;
                        }

                        if (ll_baipai.getChildCount() == 5) {
                            TextView textOmit = new TextView(getContext());
                            textOmit.setText("...");
                            ll_baipai.addView(textOmit);
                            baipai = true;
                        }
                        // Items with no hanger code, or with item status 13 or 16, are skipped.
                        // The divider is hidden on this path as well as every other.
                        if (clothesBean.getHangerCode() == null || clothesBean.getStatus() == 13 || clothesBean.getStatus() == 16) {
                            helper.setVisibility(R.id.view_line, View.GONE);
                            continue;
                        }
                        String hangerCode = clothesBean.getHangerCode();
                        // Hanger types 1 to 4 each pick their own row; any other value adds
                        // nothing.
                        switch (clothesBean.getHangerType()) {
                            case 1://贴牌
                                if (!tiepai) {
                                    View view = ToolsUtils.createView(getContext());
                                    TextView textView = ToolsUtils.createTextView(getContext(), hangerCode);
                                    if (ll_tiepai_contain.getVisibility() == View.GONE) {
                                        ll_tiepai_contain.setVisibility(View.VISIBLE);
                                    }
                                    ToolsUtils.setHangerCode(ll_tiepai, view, textView);
                                }
                                break;
                            case 2://挂店
                                if (!guadian) {
                                    View view = ToolsUtils.createView(getContext());
                                    // The store-hanger entry shows the region, two spaces, then
                                    // the code.
                                    hangerCode = clothesBean.getRegion() + "  " + hangerCode;
                                    TextView textView = ToolsUtils.createTextView(getContext(), hangerCode);
                                    if (ll_guadian_contain.getVisibility() == View.GONE) {
                                        ll_guadian_contain.setVisibility(View.VISIBLE);
                                    }
                                    ToolsUtils.setHangerCode(ll_guadian, view, textView);
                                }
                                break;
                            case 3://白牌
                                if (!baipai) {
                                    View view = ToolsUtils.createView(getContext());
                                    // The white-tag code is split using the order's getCode prefix
                                    // and the digit count of the number of items. groupLength
                                    // marks where that count would end inside the code.
                                    StringBuilder stringBuilder = new StringBuilder();
                                    String getCode = item.getGetCode();
                                    String size = item.getClothes().size() + "";
                                    int groupLength = getCode.length() + size.length();
                                    int diffLength = hangerCode.length() - getCode.length();

                                    // Two extra characters: prefix, two spaces, middle, dash, last
                                    // character. For getCode "A12" and code "A1234", this gives
                                    // "A12  3-4".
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
                                        // Codes with fewer than two characters beyond the prefix
                                        // are shown unchanged.
                                        stringBuilder.append(hangerCode);
                                    }
                                    SpannableString spannableString = new SpannableString(stringBuilder.toString());
                                    // Everything after the prefix, spaces included, is drawn at
                                    // 83% size. The start is clamped to the text length so that a
                                    // code shorter than the prefix yields an empty span rather
                                    // than an invalid range. For "A12  3-4", the span covers
                                    // characters 3 to 8.
                                    spannableString.setSpan(new RelativeSizeSpan(0.83f), Math.min(getCode.length(), spannableString.length()), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    // The view is created with the raw code, and its text is then
                                    // replaced by the styled string.
                                    TextView textView = ToolsUtils.createTextView(getContext(), hangerCode);
                                    textView.setText(spannableString);
                                    if (ll_baipai_contain.getVisibility() == View.GONE) {
                                        ll_baipai_contain.setVisibility(View.VISIBLE);
                                    }
                                    ToolsUtils.setHangerCode(ll_baipai, view, textView);
                                }
                                break;
                            case 4://挂牌
                                if (!guapai) {
                                    View view = ToolsUtils.createView(getContext());
                                    TextView textView = ToolsUtils.createTextView(getContext(), hangerCode);
                                    if (ll_guapai_contain.getVisibility() == View.GONE) {
                                        ll_guapai_contain.setVisibility(View.VISIBLE);
                                    }
                                    ToolsUtils.setHangerCode(ll_guapai, view, textView);
                                }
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

                // Both badges are hidden on each bind. Only status 14 shows the type badge, with
                // its name and background taken from OrderType.
                helper.setVisibility(R.id.tv_pay, View.GONE);
                helper.setVisibility(R.id.tv_type, View.GONE);
                if (item.getStatus() == 14) {
                    OrderType.Mode stutsMode = OrderType.getAllOrderMode(item.getStatus());
                    helper.setVisibility(R.id.tv_type, View.VISIBLE);
                    helper.setText(R.id.tv_type, stutsMode.name);
                    helper.setBackground(R.id.tv_type, stutsMode.background);
                }


                int payFlag = item.getPayFlag();
                long onAccountFee = item.getOnAccountFee();//有挂账
                // The background is set every time; visibility alone decides whether the badge
                // appears.
                helper.setBackground(R.id.tv_pay, R.drawable.shape_getcode_btn_yellow_normal);//有挂账标记

                // Paid orders (payFlag 1) never show the on-account badge. For any other payFlag,
                // it shows only when onAccountFee is above zero.
                if (payFlag == 1) {//已支付不做标记
                } else if (onAccountFee > 0) {
                    helper.setVisibility(R.id.tv_pay, View.VISIBLE);
                    helper.setText(R.id.tv_pay, "有挂账");
                }

                helper.setText(R.id.tv_orderid, "订单编号：" + item.getOrderNo());

                // The urgent tag is shown only for urgent orders whose status is below 16.
                if (item.isUrgent() && item.getStatus() < 16) {
                    helper.setVisibility(R.id.urgent_tag, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.urgent_tag, View.GONE);
                }

                List<ClothesBean> clothesBeanList = item.getClothes();
                String contact = item.getContact();
                // A non-empty contact name is appended after the phone in full-width parentheses.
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

                // && binds tighter than ||, so the address is hidden for statuses 4 through 12
                // inclusive and for 16. Status 13 or 14, for example, still shows it.
                if (item.getStatus() >= 4 && item.getStatus() <= 12 || item.getStatus() == 16) {
                    helper.setVisibility(R.id.address_layout, View.GONE);
                } else {
                    helper.setVisibility(R.id.address_layout, View.VISIBLE);
                }
                // An order without an address hides the row whatever the status above decided.
                if (TextUtils.isEmpty(item.getAddress())) {
                    helper.setVisibility(R.id.address_layout, View.GONE);
                }
                helper.setText(R.id.tv_address, item.getAddress());
                // The time row depends on status. Status 1 shows the appointment window, the
                // relative creation time and the note; 2 shows only the appointment; 21 shows the
                // pending-open time; any other status shows the opening time when present.
                if (item.getStatus() == 1) {
                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);

                    if (item.getDesc() != null && item.getDesc().length() > 0) {
                        helper.setVisibility(R.id.tv_desc, View.VISIBLE);
                        helper.setText(R.id.tv_desc, "备注：" + item.getDesc());
                    } else {
                        helper.setVisibility(R.id.tv_desc, View.GONE);
                    }

                    // If a time object is missing the call throws, and the label is cleared or
                    // hidden.
                    try {
                        helper.setText(R.id.tv_img_type, "预约时间：" + ToolsUtils.getData(item.getOrderStartTime().get$date()) + ToolsUtils.getTime(item.getOrderEndTime().get$date()));
                    } catch (Exception e) {
                        helper.setText(R.id.tv_img_type, "");
                    }
                    try {
                        helper.setVisibility(R.id.tv_time, View.VISIBLE);
                        // The creation time is converted by ToolsUtils.getDateType and then
                        // formatted relative to today by DateUtils.fromToday.
                        helper.setText(R.id.tv_time, DateUtils.fromToday(ToolsUtils.getDateType(item.getCreateTime().get$date())));
                    } catch (Exception e) {
                        helper.setVisibility(R.id.tv_time, View.GONE);
                    }
                } else if (item.getStatus() == 2) {
                    helper.setVisibility(R.id.tv_time, View.GONE);//不显示
                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);
                    try {
                        helper.setText(R.id.tv_img_type, "预约时间：" + ToolsUtils.getData(item.getOrderStartTime().get$date()) + ToolsUtils.getTime(item.getOrderEndTime().get$date()));
                    } catch (Exception e) {
                    }

                } else if (item.getStatus() == 21) {
                    helper.setVisibility(R.id.tv_time, View.GONE);//不显示
                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);
                    try {
                        helper.setText(R.id.tv_img_type, "待开单时间：" + ToolsUtils.getData(item.getPreCReceivedTime().get$date()));
                    } catch (Exception e) {
                    }
                } else {
                    helper.setVisibility(R.id.tv_time, View.GONE);//不显示
                    try {
                        //可能为空
                        if (item.getCReceivedTime() != null) {
                            helper.setVisibility(R.id.tv_img_type, View.VISIBLE);
                            helper.setText(R.id.tv_img_type, "开单：" + ToolsUtils.getData(item.getCReceivedTime().get$date()));
                        } else {
                            helper.setVisibility(R.id.tv_img_type, View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }

                // The item-count label appears only when the recorded count is non-empty.
                if (StringUtils.isEmpty(item.getRecordClothesCount())) {
                    helper.setVisibility(R.id.tv_goods_counts, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_goods_counts, View.VISIBLE);
                    helper.setText(R.id.tv_goods_counts, "衣物：" + item.getRecordClothesCount() + "件");
                }

                // The order-creation label is always hidden in this list.
                helper.setVisibility(R.id.tv_order_create, View.GONE);

                //订单来源
                if (item.getPathFlag() > 0) {
                    helper.setVisibility(R.id.orderSourceText, View.VISIBLE);

                    // The source text is built by OrderUtils from the path flag and the point
                    // name.
                    helper.setText(R.id.orderSourceText, "订单来源：" + OrderUtils.getOrderSource(item.getPathFlag(), item.getPointName()));
                } else {
                    helper.setVisibility(R.id.orderSourceText, View.GONE);
                }
            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions with no order behind them are ignored, so the list index is always
                // valid for orderList.
                if (i > orderList.size() - 1) {
                    return;
                }
                Intent intent = new Intent(getActivity(), OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", true);
                intent.putExtra("orderId", orderList.get(i).get_id().get$oid());
                // Request code 26 matches the check in onActivityResult, so the list reloads when
                // the detail screen reports success.
                startActivityForResult(intent, 26);
            }
        });
        // The same accent colour is given three times, so the spinner does not cycle colours.
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // The load-more listener also receives refreshLayout, which it can use alongside the pull
        // gesture.
        mListView.setOnMoreListViewListener(this, refreshLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the order screen reloads the list, and it always starts again
        // from the first page.
        if (requestCode == 26 && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    /**
     * Selection in the filter dialog; null means nothing is chosen, and the cancel buttons set it
     * back to null.
     */
    private ValueBean orderSourceValueBean;//订单来源
    /**
     * The merchant-point row is shown only if this list is non-empty when the dialog is first
     * built. The dialog is built once, so later changes to the list do not change that visibility.
     */
    private List<PointListBean> pointListBeanData;
    private ValueBean merchantPointValueBean;//商户网点

    private void showTimeSelectDialog() {
        timeSelectDialog = new TimeSelectDialog(getActivity(), R.style.dialog_setting);
        timeSelectDialog.show();
        LinearLayout timeLayout = timeSelectDialog.findViewById(R.id.timeLayout);
        RadioGroup timeRadioGroup = timeSelectDialog.findViewById(R.id.timeRadioGroup);

        tv_start = timeSelectDialog.findViewById(R.id.tv_start);
        tv_end = timeSelectDialog.findViewById(R.id.tv_end);

        ClearEditText et_name = timeSelectDialog.findViewById(R.id.et_name);
        ClearEditText et_color = timeSelectDialog.findViewById(R.id.et_color);
        TextView tv_order_source = timeSelectDialog.findViewById(R.id.tv_order_source);
        timeSelectDialog.findViewById(R.id.orderSourceLayout).setVisibility(View.VISIBLE);

        if (pointListBeanData != null && pointListBeanData.size() > 0) {
            //商户网点集合不为空才显示
            timeSelectDialog.findViewById(R.id.merchantPointLayout).setVisibility(View.VISIBLE);
        }
        TextView tvMerchantPoint = timeSelectDialog.findViewById(R.id.tvMerchantPoint);

        Button btn_cancle = timeSelectDialog.findViewById(R.id.btn_cancle);
        Button btn_ok = timeSelectDialog.findViewById(R.id.btn_ok);
        timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            //再次选中同一项或清除选中时只重置记录
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Clearing the group from the cancel button reports id -1, which lands here and
                // resets lastCheckId to 0, so the next pick is treated as new.
                if (lastCheckId == i || i == -1) {
                    lastCheckId = 0;
                    return;
                }
                lastCheckId = i;
                timeLayout.setVisibility(View.GONE);
                // Name and colour are read at pick time so that a preset range applies them
                // together with the dates.
                clotheName = et_name.getText().toString().trim();
                color = et_color.getText().toString().trim();
                if (i == R.id.day3RadioBtn || i == R.id.day7RadioBtn
                        || i == R.id.day30RadioBtn || i == R.id.day90RadioBtn) {
                    // Each preset gives a negative day offset. Element 1 of
                    // DateYMDUtils.getStartEndYMD is used as the start day from midnight, and
                    // element 0 as the end day up to 23:59:59. The 7-day button passes -7.
                    int day = -3;
                    if (i == R.id.day3RadioBtn) {
                        day = -3;
                    } else if (i == R.id.day7RadioBtn) {
                        day = -7;
                    } else if (i == R.id.day30RadioBtn) {
                        day = -30;
                    } else if (i == R.id.day90RadioBtn) {
                        day = -90;
                    }
                    List<String> startEndList = DateYMDUtils.getStartEndYMD(day);
                    startTime = startEndList.get(1) + " 00:00:00";
                    endTime = startEndList.get(0) + " 23:59:59";
                    // A preset closes the dialog and reloads at once. The custom option only
                    // reveals the date fields and waits for OK.
                    timeSelectDialog.dismiss();
                    onRefresh();
                } else if (i == R.id.timeCustomRadioBtn) {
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
                // Cancel resets every filter value and its text and clears the radio group, but it
                // neither closes the dialog nor reloads.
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
                // Name and colour are read again so that edits made after a radio pick are not
                // lost.
                clotheName = et_name.getText().toString().trim();
                color = et_color.getText().toString().trim();

                try {
                    //当有结束时间的时候才走校验
                    if (!TextUtils.isEmpty(endTime)) {
                        Date dateStart = dateFormat.parse(startTime);
                        Date dateEnd = dateFormat.parse(endTime);

                        if ((dateEnd.getTime() < dateStart.getTime())) {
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
            public void onClick(View v) {
                // Index 0 is the "all" choice with id "-1"; the others are source codes labelled
                // by OrderUtils. The dialog returns an index into this list.
                List<ValueBean> valueBeans = new ArrayList<>();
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
                        orderSourceValueBean = null;
                        tv_order_source.setText("");
                    }

                    @Override
                    public void determine(Dialog dialog, int id) {
                        dialog.dismiss();
                        orderSourceValueBean = valueBeans.get(id);
                        tv_order_source.setText(orderSourceValueBean.getName());
                    }
                });
            }
        });

        tvMerchantPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ValueBean> valueBeans = new ArrayList<>();

                // Points without a name are left out, so the index returned by the dialog refers
                // to valueBeans, not to pointListBeanData.
                for (PointListBean pointListBean : pointListBeanData) {
                    if (!TextUtils.isEmpty(pointListBean.getName())) {
                        valueBeans.add(new ValueBean(pointListBean.get_id(), pointListBean.getName()));
                    }
                }

                DialogUtils.showDataBeanListDialog(getActivity(), valueBeans, "选择代收网点", new DialogUtils.MyDialogIdInterface() {
                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                        merchantPointValueBean = null;
                        tvMerchantPoint.setText("");
                    }

                    @Override
                    public void determine(Dialog dialog, int id) {
                        dialog.dismiss();
                        merchantPointValueBean = valueBeans.get(id);
                        tvMerchantPoint.setText(merchantPointValueBean.getName());
                    }
                });
            }
        });
    }

    private CalendarDatePickerDialog calendarDatePickerDialog;

    //开始日期选择器
    private void showStartCalendarDatePickerDialog() {
        // A new picker is created on every tap. Month, day, hour and minute are zero-padded to two
        // digits (3 becomes "03", 5 becomes "05", 12 stays "12"), giving "yyyy-MM-dd HH:mm"
        // without seconds, unlike the preset strings.
        calendarDatePickerDialog = new CalendarDatePickerDialog(getContext(), new CalendarDatePickerDialog.MyDialogInterface() {
            @Override
            public void determine(Dialog mDialog, int onSelectDialogYear, int onSelectDialogMoth, int onSelectDialogDay, int onSelectDialogHour, int onSelectDialogMunite) {
                mDialog.dismiss();
                String month;
                if (onSelectDialogMoth < 10) {
                    month = "0" + onSelectDialogMoth;
                } else {
                    month = onSelectDialogMoth + "";
                }

                String day;
                if (onSelectDialogDay < 10) {
                    day = "0" + onSelectDialogDay;
                } else {
                    day = onSelectDialogDay + "";
                }


                String hour;
                String minute;
                if (onSelectDialogHour < 10) {
                    hour = "0" + onSelectDialogHour;
                } else {
                    hour = onSelectDialogHour + "";
                }
                if (onSelectDialogMunite < 10) {
                    minute = "0" + onSelectDialogMunite;
                } else {
                    minute = onSelectDialogMunite + "";
                }
                startTime = onSelectDialogYear + "-" + month + "-" + day + " " + hour + ":" + minute;
                tv_start.setText(startTime);
            }

            // Closing the picker changes nothing, so startTime keeps its previous value.
            @Override
            public void closeButton(Dialog mDialog) {

            }
        });
    }

    //结束日期选择器
    private void showEndCalendarDatePickerDialog() {
        // Mirrors the start picker but writes endTime and tv_end.
        calendarDatePickerDialog = new CalendarDatePickerDialog(getContext(), new CalendarDatePickerDialog.MyDialogInterface() {
            @Override
            public void determine(Dialog mDialog, int onSelectDialogYear, int onSelectDialogMoth, int onSelectDialogDay, int onSelectDialogHour, int onSelectDialogMunite) {
                mDialog.dismiss();
                String month;
                if (onSelectDialogMoth < 10) {
                    month = "0" + onSelectDialogMoth;
                } else {
                    month = onSelectDialogMoth + "";
                }

                String day;
                if (onSelectDialogDay < 10) {
                    day = "0" + onSelectDialogDay;
                } else {
                    day = onSelectDialogDay + "";
                }


                String hour;
                String minute;
                if (onSelectDialogHour < 10) {
                    hour = "0" + onSelectDialogHour;
                } else {
                    hour = onSelectDialogHour + "";
                }
                if (onSelectDialogMunite < 10) {
                    minute = "0" + onSelectDialogMunite;
                } else {
                    minute = onSelectDialogMunite + "";
                }
                endTime = onSelectDialogYear + "-" + month + "-" + day + " " + hour + ":" + minute;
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
        // The arguments must have been set by newInstance; without them, getArguments returns null
        // here. Status 0 shows the recent-orders explanation, and any other value shows the
        // older-orders text.
        status = getArguments().getInt("status");
        userId = getArguments().getString("userId");
        if (status == 0) {
            tv_statistics.setText("未签收、未结算、有挂账、已签收时间小于一年");
        } else {
            tv_statistics.setText("近期订单之外的订单");
        }

        // The spinner is switched on by hand because calling onRefresh directly does not show it,
        // unlike a pull gesture.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * Puts status and userId into the arguments, which onFragmentFirstVisible reads on first
     * visibility.
     */
    public static Fragment newInstance(int status, String userId) {
        MemberOrderListFragment fragment = new MemberOrderListFragment();
        Bundle b1 = new Bundle();
        b1.putInt("status", status);
        b1.putString("userId", userId);
        fragment.setArguments(b1);
        return fragment;
    }

    private void updateUi(List<OrdersBean> ordersBeen) {
        // pageIndex advances before loadMore is called, so the list view receives the number of
        // the next page together with the count just received. For example, a 20-row first page
        // calls loadMore(2, 20).
        pageIndex++;
        orderList.addAll(ordersBeen);
        commonAdapter.notifyDataSetChanged();
        int size = ordersBeen.size();
        mListView.loadMore(pageIndex, size);
        OkLogger.i("-->加载结束:orderList-size:" + orderList.size() + ",size=" + size + ",pageIndex=" + pageIndex);
        // A query typed during this load is made current and loaded from page 1. Because isSearch
        // is cleared just after, further typing starts its own refresh, which cancels this one
        // through the fragment tag.
        if (search != null) {
            searchContext = search;
            search = null;
            onRefresh();
            OkLogger.i("-->在加载--》");
        }
        isSearch = false;
    }

    @Override
    public void onLoadMoreList() {
        PostRequest<LzyResponse<OrderListBean>> request;
        // Status 0 uses the first URL with sort type 1, the optional cpo query and history paging.
        // Any other status uses the second URL and repeats the status list as clotheStatus.
        if (status == 0) {
            request = OkGo.<LzyResponse<OrderListBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getOrderListByStatusNew")
                    .tag(this);
            statuss = "1,2,3,4,5,6,7,8,9,10,11,12,13,15,16,21,22,24,30,31";
            request.params("sortType", 1);
            if (!StringUtils.isEmpty(searchContext)) {
                request.params("cpo", searchContext);
            }
            // historyPageIndex is sent only when the previous response reported that it contained
            // history rows.
            if (containHistory) {
                request.params("historyPageIndex", historyPageIndex);
            }
        } else {
            request = OkGo.<LzyResponse<OrderListBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getMerchantOrderFileList")
                    .tag(this);
            statuss = "1,2,3,4,5,6,7,8,9,10,11,12,13,15,16,21,22,24,30,31";
            request.params("sortType", 1);
            request.params("clotheStatus", statuss);
        }
        request.params("userId", userId);
        request.params("pageIndex", pageIndex);
        request.params("status", statuss);
        // Every request shares jsonCallback, so the page handling in onSuccess applies to both
        // URLs.
        request.execute(jsonCallback);
    }

    JsonCallback<LzyResponse<OrderListBean>> jsonCallback = new JsonCallback<LzyResponse<OrderListBean>>() {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<OrderListBean>> response) {
            // A first-page response replaces the list instead of appending, clearing both
            // orderList and the list view's own state.
            if (pageIndex == 1) {
                orderList.clear();
                mListView.clearAll();
                commonAdapter.notifyDataSetInvalidated();
            }

            containHistory = response.body().getData().isContainHistory();

            OkLogger.i("historyPageIndex containHistory" + containHistory);

            // After a refresh, the first request sends no history index. If its response reports
            // history, the index becomes 2 and the next request sends 2; a response without
            // history sets it back to 1.
            if (!containHistory) {
                historyPageIndex = 1;
            } else {
                historyPageIndex++;
            }
            updateUi(response.body().getData().getOrders());
        }

        @Override
        public synchronized void onFinish() {
            super.onFinish();
            // onFinish runs after success or failure, stopping the spinner, re-enabling the pull
            // gesture and releasing the search guard.
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            isSearch = false;
        }
    };

    @Override
    public void onDestroy() {
        // Matches the register call in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent) {
        // Only type 0 events mark the list as stale; the reload waits for onResume.
        if (upDataListEvent.getType() == 0) {
            isEventBusList = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one event gives one refresh.
        if (isEventBusList) {
            isEventBusList = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * Serialises onRefresh so that the paging reset and the request it issues happen together.
     */
    private final Object lock = new Object();

    @Override
    public void onRefresh() {
        synchronized (lock) {
            pageIndex = 1;
            containHistory = false;
            historyPageIndex = 1;
            // Requests still tagged with this fragment are cancelled before page 1 is requested,
            // so an older page is not appended after the reset.
            OkGo.getInstance().cancelTag(this);
            onLoadMoreList();
            OkLogger.i("------>onRefresh");
        }
    }
}
