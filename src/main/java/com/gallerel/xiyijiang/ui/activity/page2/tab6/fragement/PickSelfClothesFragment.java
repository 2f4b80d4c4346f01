/*
 * Shows a paged, pull-to-refresh list of orders that have been washed and wait for the customer to
 * collect them. The list can be narrowed by search text and by a filter dialog covering a time
 * range, clothes name, color, order source, clothes status and collection point. On first
 * visibility, onRefresh resets pageIndex to 1, cancels this fragment's tagged requests and calls
 * onLoadMoreList, which posts the current filters through requestPublic. The shared jsonCallback
 * clears the list when page 1 arrives, and updateUi appends each page and advances pageIndex. The
 * filter fields are written by the dialog and the search box, and read only when a request is
 * built. An EventBus event marks the list stale so that it is reloaded on the next onResume.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab6.fragement;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.google.android.material.tabs.TabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.ClothesBean;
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
import com.gallerel.xiyijiang.utils.DisplayUtils;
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
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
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
 * A list screen that is both the load-more listener of its list view and the refresh listener of
 * its swipe layout. Both paths end in onLoadMoreList. The private fields below hold the filter
 * state shared between the filter dialog and the request builder.
 */
public class PickSelfClothesFragment extends BaseFragment implements OrderMoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Declared as OrderEmptyLayout but used as the order list: it receives the adapter, item
     * clicks, load-more paging and clearAll on a fresh page 1.
     */
    private OrderEmptyLayout mListView;
    private CommonAdapter commonAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The next page to request. onRefresh resets it to 1 and updateUi increments it after each
     * page is applied. While it is 1, an arriving response replaces the list instead of extending
     * it.
     */
    private int pageIndex = 1;
    private TabLayout mTabLayout;
    private ClipboardManager mClipboardManager;
    private EditText mEditSearch;
    /**
     * The three ValueBean filters below are null until a choice is made in the filter dialog, and
     * null means no filter. The cancel button and each chooser's cancel action set them back to
     * null.
     */
    private ValueBean orderSourceValueBean;//订单来源
    private ValueBean clothesStatusValueBean;//衣物状态
    private ValueBean merchantPointValueBean;//代收网点
    /**
     * Filled by merchantPointListUsingGET from the cache or the network. It stays null until then,
     * and also if that request fails, which keeps the collection-point row of the dialog hidden.
     */
    private List<PointListBean> pointListBeanData;
    /**
     * Set just before a search-driven refresh. It is cleared by updateUi and again by the
     * callback's onFinish, so a failed request does not block later searches.
     */
    private boolean isSearch;//是否正在搜索
    /**
     * Copied from the dialog's text fields when OK is pressed or a quick time range is picked.
     * Each is always sent, as an empty string when there is no value.
     */
    private String color = "";
    private String clotheName = "";
    /**
     * Seeded through setmTabLayout, then replaced on every text change in the search box. It is
     * sent as "cpo" only when non-empty.
     */
    private String searchContext;
    /**
     * Set by onEvent and consumed by onResume, so the reload happens once per event.
     */
    private boolean isEventBusList;
    /**
     * Sent unchanged with every list request.
     */
    private int deliverType;
    private List<OrdersBean> orderList;
    /**
     * The radio id whose range was last applied, or 0. A repeat of the same id, or the -1 that
     * clearCheck reports, resets it to 0 and applies nothing.
     */
    int lastCheckId = 0;
    private TextView tv_statistics;
    /**
     * Empty means no bound. Quick ranges store "yyyy-MM-dd HH:mm:ss". The date pickers store
     * "yyyy-MM-dd HH:mm". Either form is sent as it is.
     */
    private String startTime = "", endTime = "";
    /**
     * Reassigned on every picker open, so only the most recent picker is referenced.
     */
    private CalendarDatePickerDialog calendarDatePickerDialog;

    /**
     * Called by newInstance before the fragment is attached. initView later copies searchContext
     * into the search box, and deliverType is read by every list request.
     */
    public void setmTabLayout(TabLayout mTabLayout, String searchContext, int deliverType) {
        this.mTabLayout = mTabLayout;
        this.searchContext = searchContext;
        this.deliverType = deliverType;
    }

    /**
     * The layout must provide the ids looked up in initView: refreshLayout, lv_order,
     * tv_statistics, edit_search, searchTextBtn and ll_select.
     */
    @Override
    public int onCreateResource() {
        return R.layout.order_common_search_empty_listview;
    }

    /**
     * Built lazily on the first tap of the filter row and then reused, so its widgets keep their
     * values between openings.
     */
    private TimeSelectDialog timeSelectDialog;
    /**
     * Kept as fields because the date-picker callbacks write the chosen time into them.
     */
    private TextView tv_start, tv_end;

    /**
     * Wires the screen once. It registers for EventBus (undone in onDestroy), sets up three ways
     * to start a search, opens the filter dialog, binds rows through the adapter, opens an order
     * on tap, and connects pull-to-refresh and load-more to this fragment.
     */
    @Override
    public void initView(View view) {
        EventBus.getDefault().register(this);
        mClipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        mListView = view.findViewById(R.id.lv_order);
        tv_statistics = view.findViewById(R.id.tv_statistics);
        tv_statistics.setText("*已经洗好的，需要顾客自取的订单");
        orderList = new ArrayList<>();
        mEditSearch = view.findViewById(R.id.edit_search);
        mEditSearch.setHint("姓名/手机号/订单号");
        // This runs before the text watcher below is attached, so the prefilled text is shown
        // without going through the watcher's search logic.
        mEditSearch.setText(searchContext);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action only refreshes when no search is pending and there
                // is text to search for. Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // isSearch keeps a second search from starting while one is pending. It is
                    // cleared once the list request finishes.
                    if (!isSearch && !TextUtils.isEmpty(searchContext)) {
                        hideSoftInput();
                        isSearch = true;
                        onRefresh();
                    }
                }
                return false;
            }
        });
        // Every change is stored in searchContext. Only a non-empty entry of exactly 4 or 11
        // characters starts a refresh on its own. Other lengths wait for the search key, the
        // button or the next refresh. Clearing the box stores empty text, so the next refresh
        // drops the cpo parameter.
        mEditSearch.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
            @Override
            public void load(String editString) {
                searchContext = editString;
                if (!isSearch && !TextUtils.isEmpty(editString) && (editString.length() == 11 || editString.length() == 4)) {
                    OkLogger.i("-->可进入--》");
                    isSearch = true;
                    onRefresh();
                } else {
                    OkLogger.i("-->正在加载--》");
                }
            }
        }));
        // The search button follows the same guard as the keyboard action: no search may be
        // pending, and searchContext must be non-empty.
        view.findViewById(R.id.searchTextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isSearch && !TextUtils.isEmpty(searchContext)) {
                    hideSoftInput();
                    isSearch = true;
                    onRefresh();
                }
            }
        });
        LinearLayout ll_select = (LinearLayout) view.findViewById(R.id.ll_select);
        ll_select.setVisibility(View.VISIBLE);
        ll_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap builds and shows the dialog. Later taps reshow the same instance,
                // first revealing the collection-point row if the point list has arrived since the
                // dialog was built.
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
        // The adapter is bound to orderList itself. updateUi and the page-1 reset change that list
        // in place and then notify the adapter.
        commonAdapter = new CommonAdapter<OrdersBean>(getContext(), orderList, R.layout.item_list_common_delivery) {
            @Override
            public void convert(final ViewHolder holder, final OrdersBean item) {
                holder.setText(R.id.tv_orderid, "订单编号: " + item.getOrderNo());
                // Any payFlag other than 1 shows the yellow unpaid tag.
                if (item.getPayFlag() != 1) {
                    holder.setVisibility(R.id.tv_pay, View.VISIBLE);
                    holder.setBackground(R.id.tv_pay, R.drawable.shape_getcode_btn_yellow_normal);
                    holder.setText(R.id.tv_pay, "未支付");
                } else {
                    holder.setVisibility(R.id.tv_pay, View.GONE);
                }
                // A status that OrderType cannot map hides the tag with INVISIBLE, which keeps its
                // space in the row.
                OrderType.Mode mode = OrderType.getCellClothesMode(item.getStatus());
                if (mode != null) {
                    holder.setVisibility(R.id.tv_type, View.VISIBLE);
                    holder.setText(R.id.tv_type, mode.name);
                    holder.setBackground(R.id.tv_type, mode.background);
                } else {
                    holder.setVisibility(R.id.tv_type, View.INVISIBLE);
                }

                // A non-empty contact is appended in brackets. For example, phone 555 and contact
                // X give "手机: 555(X)". A null or empty contact shows only the phone.
                String contactStr = item.getContact();
                if (contactStr != null && contactStr.length() > 0) {
                    holder.setText(R.id.tv_phone, "手机: " + item.getPhone() + "(" + contactStr + ")");
                } else {
                    holder.setText(R.id.tv_phone, "手机: " + item.getPhone());
                }
                // The address row is hidden when the address is null or empty. The address text is
                // still set either way.
                holder.setVisibility(R.id.address_layout, View.VISIBLE);
                if (item.getAddress() == null || item.getAddress().length() == 0) {
                    holder.setVisibility(R.id.address_layout, View.GONE);
                } else {
                    holder.setVisibility(R.id.address_layout, View.VISIBLE);
                }
                holder.setText(R.id.tv_address, item.getAddress());
                // The received time's $date value is formatted by ToolsUtils.getData. A null time
                // leaves the field blank.
                if (item.getCReceivedTime() != null) {
                    holder.setText(R.id.tv_img_type, "开单: " + ToolsUtils.getData(item.getCReceivedTime().get$date()));
                } else {
                    holder.setText(R.id.tv_img_type, "");
                }
                // The clothes count line appears only when the count is non-empty. It is rendered
                // as "衣物: n件".
                if (StringUtils.isEmpty(item.getRecordClothesCount())) {
                    holder.setVisibility(R.id.tv_goods_counts, View.GONE);
                } else {
                    holder.setVisibility(R.id.tv_goods_counts, View.VISIBLE);
                    holder.setText(R.id.tv_goods_counts, "衣物: " + item.getRecordClothesCount() + "件");
                }
                if (item.getGetCode() == null) {
                    holder.setVisibility(R.id.tv_order_create, View.GONE);
                } else {
                    holder.setVisibility(R.id.tv_order_create, View.VISIBLE);
                    holder.setVisibility(R.id.tv_order_create, View.GONE);
                }
                holder.setVisibility(R.id.tv_time, View.GONE);

                // Only a positive pathFlag shows the order-source line, with the label built by
                // OrderUtils from the flag and the point name.
                if (item.getPathFlag() > 0) {
                    holder.setVisibility(R.id.orderSourceText, View.VISIBLE);
                    holder.setText(R.id.orderSourceText, "订单来源：" + OrderUtils.getOrderSource(item.getPathFlag(), item.getPointName()));
                } else {
                    holder.setVisibility(R.id.orderSourceText, View.GONE);
                }

                // One row and one container for each of the four tag types. Codes are added to the
                // row, and the container is shown only once that row receives a code.
                LinearLayout ll_guapai = holder.getView(R.id.ll_guapai);
                LinearLayout ll_tiepai = holder.getView(R.id.ll_tiepai);
                LinearLayout ll_baipai = holder.getView(R.id.ll_baipai);
                LinearLayout ll_guadian = holder.getView(R.id.ll_guadian);

                LinearLayout ll_guapai_contain = holder.getView(R.id.ll_guapai_contain);
                LinearLayout ll_tiepai_contain = holder.getView(R.id.ll_tiepai_contain);
                LinearLayout ll_baipai_contain = holder.getView(R.id.ll_baipai_contain);
                LinearLayout ll_guadian_contain = holder.getView(R.id.ll_guadian_contain);

                // Every bind appends children to these rows. They are emptied and their containers
                // hidden first, so a reused row view cannot keep the previous order's codes.
                holder.setVisibility(R.id.tv_desc, View.GONE);
                ll_guapai.removeAllViews();
                ll_tiepai.removeAllViews();
                ll_baipai.removeAllViews();
                ll_guadian.removeAllViews();

                ll_guapai_contain.setVisibility(View.GONE);
                ll_tiepai_contain.setVisibility(View.GONE);
                ll_baipai_contain.setVisibility(View.GONE);
                ll_guadian_contain.setVisibility(View.GONE);

                // Orders with status 16 show no tag codes at all. For any other status, getClothes
                // must be non-null, because it is iterated directly.
                if (item.getStatus() == 16) {
                    holder.setVisibility(R.id.view_line, View.GONE);
                    ll_guapai_contain.setVisibility(View.GONE);
                    ll_tiepai_contain.setVisibility(View.GONE);
                    ll_baipai_contain.setVisibility(View.GONE);
                    ll_guadian_contain.setVisibility(View.GONE);
                } else {
                    // These per-type flags start false for each order. Once the overflow marker
                    // has been added for a type, its flag blocks any further codes of that type.
                    boolean isGuapai = false;
                    boolean isBaipai = false;
                    boolean isTiepai = false;
                    boolean isGuadian = false;
                    for (ClothesBean clothesBean : item.getClothes()) {
                        OkLogger.i("clothesBean.getHangerCode()" + clothesBean.getHangerCode());
                        // Overflow markers. Each code after the first adds a divider and a text
                        // view, so the row holds 1, 3, 5, 7… children. Seven children means four
                        // codes, five means three, and three means two. When the limit is reached,
                        // "..." is appended and the flag stops further codes of that type. That
                        // makes the count eight, so the marker is never added twice. The check
                        // runs at the start of each clothes item, so the marker appears only if
                        // another shown code of that type follows once the limit is hit.
                        boolean shown = clothesBean.getHangerCode() != null && clothesBean.getStatus() != 13 && clothesBean.getStatus() != 16;
                        if (ll_guapai.getChildCount() == 7 && shown && clothesBean.getHangerType() == 4) {
                            TextView tv = new TextView(getContext());
                            tv.setText("...");
                            ll_guapai.addView(tv);
                            isGuapai = true;
                        }
                        if (ll_tiepai.getChildCount() == 7 && shown && clothesBean.getHangerType() == 1) {
                            TextView tv = new TextView(getContext());
                            tv.setText("...");
                            ll_tiepai.addView(tv);
                            isTiepai = true;
                        }
                        if (ll_guadian.getChildCount() == 3 && shown && clothesBean.getHangerType() == 2) {
                            TextView tv = new TextView(getContext());
                            tv.setText("...");
                            ll_guadian.addView(tv);
                            isGuadian = true;
                        }
                        if (ll_baipai.getChildCount() == 5 && shown && clothesBean.getHangerType() == 3) {
                            TextView tv = new TextView(getContext());
                            tv.setText("...");
                            ll_baipai.addView(tv);
                            isBaipai = true;
                        }
                        // Clothes without a hanger code, or with status 13 or 16, add nothing to
                        // any row.
                        if (clothesBean.getHangerCode() == null || clothesBean.getStatus() == 13
                                || clothesBean.getStatus() == 16) {
                            holder.setVisibility(R.id.view_line, View.GONE);
                        } else {
                            View view;
                            String hangerCode = clothesBean.getHangerCode();
                            TextView textView;
                            // hangerType picks the row. Types other than 1 to 4 fall through the
                            // switch and add nothing.
                            switch (clothesBean.getHangerType()) {
                                case 1://贴牌
                                    if (!isTiepai) {
                                        view = createView();
                                        textView = createTextView(hangerCode);
                                        if (ll_tiepai_contain.getVisibility() == View.GONE) {
                                            ll_tiepai_contain.setVisibility(View.VISIBLE);
                                        }
                                        setHangerCode(ll_tiepai, view, textView);
                                    }
                                    break;
                                case 2://挂点
                                    if (!isGuadian) {
                                        view = createView();
                                        // Hanging-point codes are prefixed with the clothes'
                                        // region and two spaces. Region A and code 12 give "A
                                        // 12".
                                        hangerCode = clothesBean.getRegion() + "  " + hangerCode;
                                        textView = createTextView(hangerCode);
                                        if (ll_guadian_contain.getVisibility() == View.GONE) {
                                            ll_guadian_contain.setVisibility(View.VISIBLE);
                                        }
                                        setHangerCode(ll_guadian, view, textView);
                                    }
                                    break;
                                case 3://白牌
                                    if (!isBaipai) {
                                        view = createView();
                                        // White-tag codes are split after the third character into
                                        // a spaced, dashed form: "1234567" becomes "123  4-567".
                                        // Codes shorter than four characters are left as they are.
                                        if (hangerCode.length() >= 4) {
                                            hangerCode = hangerCode.substring(0, 3) + "  " + hangerCode.substring(3, 4) + "-" + hangerCode.substring(4);
                                        }
                                        SpannableString ss = new SpannableString(hangerCode);
                                        // Text from index getGetCode().length() to the end is
                                        // drawn at 83% size. It applies only when the order's get
                                        // code is non-null and no longer than the reformatted string.
                                        if (item.getGetCode() != null && item.getGetCode().length() <= ss.length()) {
                                            ss.setSpan(new RelativeSizeSpan(0.83f), item.getGetCode().length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                        // createTextView supplies the margins, color and size. The
                                        // plain text it sets is then replaced by the spanned
                                        // version.
                                        textView = createTextView(hangerCode);
                                        textView.setText(ss);
                                        if (ll_baipai_contain.getVisibility() == View.GONE) {
                                            ll_baipai_contain.setVisibility(View.VISIBLE);
                                        }
                                        setHangerCode(ll_baipai, view, textView);
                                    }
                                    break;
                                case 4://挂牌
                                    if (!isGuapai) {
                                        view = createView();
                                        textView = createTextView(hangerCode);
                                        if (ll_guapai_contain.getVisibility() == View.GONE) {
                                            ll_guapai_contain.setVisibility(View.VISIBLE);
                                        }
                                        setHangerCode(ll_guapai, view, textView);
                                    }
                                    break;
                            }
                            holder.setVisibility(R.id.view_line, View.GONE);
                        }
                    }
                }
                // The copy button builds a "name, phone, address" text from this order, puts it on
                // the clipboard as plain text and shows it back to the user.
                holder.setVisibility(R.id.copyText, View.VISIBLE);
                holder.setOnClickListener(R.id.copyText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String lableContent = "姓名：" + item.getContact() + " 电话：" + item.getPhone() + "\n地址：" + item.getAddress();
                        ClipData mClipData = ClipData.newPlainText("xyj ClipData", lableContent);
                        mClipboardManager.setPrimaryClip(mClipData);
                        ToolsUtils.show(getContext(), "复制内容如下：", lableContent, 1500, null);
                    }
                });
            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions beyond the last order are ignored, so orderList.get cannot be called
                // with an index outside the list.
                if (position > orderList.size() - 1) {
                    return;
                }
                Intent intent = new Intent(getActivity(), OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", true);
                // The detail screen receives the order id taken from the order's _id.$oid value,
                // with showShopValue set to true.
                intent.putExtra("orderId", orderList.get(position).get_id().get$oid());
                startActivity(intent);
            }
        });

        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // Hands this fragment and the swipe layout to the list, which then calls onLoadMoreList
        // when more rows are needed.
        mListView.setOnMoreListViewListener(this, refreshLayout);
    }

    /**
     * Builds the filter dialog once and wires all its controls. Quick time ranges apply and
     * refresh at once. All other choices are only stored and take effect on OK or on the next
     * refresh.
     */
    private void showTimeSelectDialog() {
        timeSelectDialog = new TimeSelectDialog(getActivity(), R.style.dialog_setting);
        timeSelectDialog.show();
        final LinearLayout timeLayout = (LinearLayout) timeSelectDialog.findViewById(R.id.timeLayout);
        final RadioGroup timeRadioGroup = (RadioGroup) timeSelectDialog.findViewById(R.id.timeRadioGroup);
        tv_start = (TextView) timeSelectDialog.findViewById(R.id.tv_start);
        tv_end = (TextView) timeSelectDialog.findViewById(R.id.tv_end);
        final ClearEditText et_name = (ClearEditText) timeSelectDialog.findViewById(R.id.et_name);
        final ClearEditText et_color = (ClearEditText) timeSelectDialog.findViewById(R.id.et_color);
        Button btn_cancle = (Button) timeSelectDialog.findViewById(R.id.btn_cancle);
        Button btn_ok = (Button) timeSelectDialog.findViewById(R.id.btn_ok);
        final TextView tv_order_source = (TextView) timeSelectDialog.findViewById(R.id.tv_order_source);
        // The order-source and clothes-status rows are always shown. The collection-point row
        // depends on the point list.
        timeSelectDialog.findViewById(R.id.orderSourceLayout).setVisibility(View.VISIBLE);
        final TextView tv_clothes_status = (TextView) timeSelectDialog.findViewById(R.id.tv_clothes_status);
        timeSelectDialog.findViewById(R.id.clothesStatusLayout).setVisibility(View.VISIBLE);
        // The dialog is built once, so the point filter row is shown here if the point list has
        // arrived, and again on a later open if it arrives after that.
        if (pointListBeanData != null && pointListBeanData.size() > 0) {
            timeSelectDialog.findViewById(R.id.merchantPointLayout).setVisibility(View.VISIBLE);
        }
        final TextView tvMerchantPoint = (TextView) timeSelectDialog.findViewById(R.id.tvMerchantPoint);
        // Choosing a quick range also captures the name and color fields, closes the dialog and
        // refreshes. Choosing the custom option only reveals the start and end pickers.
        timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The -1 comes from clearCheck in the cancel handler. Resetting lastCheckId there
                // lets the same range be applied again afterwards.
                if (lastCheckId == checkedId || checkedId == -1) {
                    lastCheckId = 0;
                } else {
                    lastCheckId = checkedId;
                    timeLayout.setVisibility(View.GONE);
                    clotheName = et_name.getText().toString().trim();
                    color = et_color.getText().toString().trim();
                    if (checkedId == R.id.day3RadioBtn) {//近三天
                        // Element 1 of the returned pair becomes the start date and element 0 the
                        // end date. Each is padded with a time, so the range covers whole days.
                        List<String> startEndYMD = DateYMDUtils.getStartEndYMD(-3);
                        startTime = startEndYMD.get(1) + " 00:00:00";
                        endTime = startEndYMD.get(0) + " 23:59:59";
                        timeSelectDialog.dismiss();
                        onRefresh();
                    } else if (checkedId == R.id.day7RadioBtn) {//近七天
                        List<String> startEndYMD = DateYMDUtils.getStartEndYMD(-7);
                        startTime = startEndYMD.get(1) + " 00:00:00";
                        endTime = startEndYMD.get(0) + " 23:59:59";
                        timeSelectDialog.dismiss();
                        onRefresh();
                    } else if (checkedId == R.id.day30RadioBtn) {//近一个月
                        List<String> startEndYMD = DateYMDUtils.getStartEndYMD(-30);
                        startTime = startEndYMD.get(1) + " 00:00:00";
                        endTime = startEndYMD.get(0) + " 23:59:59";
                        timeSelectDialog.dismiss();
                        onRefresh();
                    } else if (checkedId == R.id.day90RadioBtn) {//近三个月
                        List<String> startEndYMD = DateYMDUtils.getStartEndYMD(-90);
                        startTime = startEndYMD.get(1) + " 00:00:00";
                        endTime = startEndYMD.get(0) + " 23:59:59";
                        timeSelectDialog.dismiss();
                        onRefresh();
                    } else if (checkedId == R.id.timeCustomRadioBtn) {
                        timeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Each tap opens a new picker, whose result is written to the field and shown in this text
        // view.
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
        // Cancel clears every filter value and its widget, including the radio selection, but
        // neither closes the dialog nor refreshes. The cleared filters apply from the next
        // refresh.
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                clothesStatusValueBean = null;
                tv_clothes_status.setText("");
                merchantPointValueBean = null;
                tvMerchantPoint.setText("");
                timeRadioGroup.clearCheck();
                timeLayout.setVisibility(View.GONE);
            }
        });
        // The order check runs only when an end time is set. The pattern "yyyy-MM-dd" reads only
        // the date prefix, so two times on the same day always pass. An empty or unparsable start
        // throws ParseException, which is caught, and the dialog still closes and refreshes.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clotheName = et_name.getText().toString().trim();
                color = et_color.getText().toString().trim();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date dt1 = null;
                Date dt2 = null;
                try {
                    if (!TextUtils.isEmpty(endTime)) {
                        dt1 = sdf.parse(startTime);
                        dt2 = sdf.parse(endTime);
                        if (dt2.getTime() < dt1.getTime()) {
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
        // Ids are sent as pathFlag. The "-1" entry means all, and requestPublic omits the
        // parameter for it.
        tv_order_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                // The position returned by determine indexes valueBeans. Cancelling the chooser
                // clears the filter.
                DialogUtils.showDataBeanListDialog(getActivity(), valueBeans, "选择订单来源", new DialogUtils.MyDialogIdInterface() {
                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                        orderSourceValueBean = null;
                        tv_order_source.setText("");
                    }

                    @Override
                    public void determine(Dialog dialog, int position) {
                        dialog.dismiss();
                        orderSourceValueBean = valueBeans.get(position);
                        tv_order_source.setText(orderSourceValueBean.getName());
                    }
                });
            }
        });
        // An id may hold several statuses, such as "10,11", and is sent as it is. Choosing "-1"
        // sends the default status set in requestPublic.
        tv_clothes_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<ValueBean> valueBeans = new ArrayList<>();
                valueBeans.add(new ValueBean("-1", "全部"));
                valueBeans.add(new ValueBean("4", "已钉码"));
                valueBeans.add(new ValueBean("10,11", "已上架"));
                DialogUtils.showDataBeanListDialog(getActivity(), valueBeans, "选择衣物状态", new DialogUtils.MyDialogIdInterface() {
                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                        clothesStatusValueBean = null;
                        tv_clothes_status.setText("");
                    }

                    @Override
                    public void determine(Dialog dialog, int position) {
                        dialog.dismiss();
                        clothesStatusValueBean = valueBeans.get(position);
                        tv_clothes_status.setText(clothesStatusValueBean.getName());
                    }
                });
            }
        });

        tvMerchantPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<ValueBean> valueBeans = new ArrayList<>();
                // Only points with a name are offered. pointListBeanData must be non-null here.
                // The row holding this field is made visible only when the list is non-empty.
                for (PointListBean pd : pointListBeanData) {
                    if (!TextUtils.isEmpty(pd.getName())) {
                        valueBeans.add(new ValueBean(pd.get_id(), pd.getName()));
                    }
                }
                // Cancelling clears the point filter. A chosen point's id is later sent as
                // pointId.
                DialogUtils.showDataBeanListDialog(getActivity(), valueBeans, "选择代收网点", new DialogUtils.MyDialogIdInterface() {
                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                        merchantPointValueBean = null;
                        tvMerchantPoint.setText("");
                    }

                    @Override
                    public void determine(Dialog dialog, int position) {
                        dialog.dismiss();
                        merchantPointValueBean = valueBeans.get(position);
                        tvMerchantPoint.setText(merchantPointValueBean.getName());
                    }
                });
            }
        });
    }

    /**
     * Formats the chosen start as "yyyy-MM-dd HH:mm" with zero padding. Month 3, day 7, hour 9 and
     * minute 5 give "Y-03-07 09:05", where Y is the chosen year.
     */
    private void showStartCalendarDatePickerDialog() {
        final CalendarDatePickerDialog.MyDialogInterface dateListener = new CalendarDatePickerDialog.MyDialogInterface() {

            @Override
            public void determine(Dialog mDialog, int onSelectDialogYear, int onSelectDialogMoth, int onSelectDialogDay, int onSelectDialogHour, int onSelectDialogMunite) {
                mDialog.dismiss();
                String m, d, h, i;
                m = onSelectDialogMoth < 10 ? "0" + onSelectDialogMoth : "" + onSelectDialogMoth;
                d = onSelectDialogDay < 10 ? "0" + onSelectDialogDay : "" + onSelectDialogDay;
                h = onSelectDialogHour < 10 ? "0" + onSelectDialogHour : "" + onSelectDialogHour;
                i = onSelectDialogMunite < 10 ? "0" + onSelectDialogMunite : "" + onSelectDialogMunite;
                startTime = onSelectDialogYear + "-" + m + "-" + d + " " + h + ":" + i;
                tv_start.setText(startTime);

            }


            @Override
            public void closeButton(Dialog mDialog) {
            }
        };
        calendarDatePickerDialog = new CalendarDatePickerDialog(getContext(), dateListener);
    }

    /**
     * Mirrors the start picker but writes endTime and tv_end.
     */
    private void showEndCalendarDatePickerDialog() {
        final CalendarDatePickerDialog.MyDialogInterface dateListener = new CalendarDatePickerDialog.MyDialogInterface() {

            @Override
            public void determine(Dialog mDialog, int onSelectDialogYear, int onSelectDialogMoth, int onSelectDialogDay, int onSelectDialogHour, int onSelectDialogMunite) {
                mDialog.dismiss();
                String m, d, h, i;
                m = onSelectDialogMoth < 10 ? "0" + onSelectDialogMoth : "" + onSelectDialogMoth;
                d = onSelectDialogDay < 10 ? "0" + onSelectDialogDay : "" + onSelectDialogDay;
                h = onSelectDialogHour < 10 ? "0" + onSelectDialogHour : "" + onSelectDialogHour;
                i = onSelectDialogMunite < 10 ? "0" + onSelectDialogMunite : "" + onSelectDialogMunite;
                endTime = onSelectDialogYear + "-" + m + "-" + d + " " + h + ":" + i;
                tv_end.setText(endTime);

            }


            @Override
            public void closeButton(Dialog mDialog) {
            }
        };
        calendarDatePickerDialog = new CalendarDatePickerDialog(getContext(), dateListener);
    }


    /**
     * The divider goes in only before a code that is not the first, so n codes make 2n − 1
     * children. The overflow checks in the adapter rely on these counts.
     */
    private void setHangerCode(LinearLayout layout, View view, TextView textView) {
        if (layout.getChildCount() >= 1) {
            layout.addView(view);
        }
        layout.addView(textView);
    }

    /**
     * Centered, 17sp text with 8dp side margins, colored from R.color.color_title.
     */
    private TextView createTextView(String hangerCode) {
        TextView textView;
        textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(DisplayUtils.dip2px(getContext(), 8), 0, DisplayUtils.dip2px(getContext(), 8), 0);
        textView.setLayoutParams(params);
        textView.setTextColor(getResources().getColor(R.color.color_title));
        textView.setTextSize(17);
        textView.setText(hangerCode);
        return textView;
    }

    /**
     * A 1dp wide, full-height divider in the view_bg color, placed between two codes in the same
     * row.
     */
    private View createView() {
        View view;
        view = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 1), LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setBackgroundColor(getResources().getColor(R.color.view_bg));
        return view;
    }

    /**
     * Starts the spinner, loads page 1 and fetches the collection points for the filter dialog.
     * The base class decides when this first-visible callback fires.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        refreshLayout.setRefreshing(true);
        onRefresh();
        merchantPointListUsingGET();
    }

    /**
     * The only factory shown. It passes the tab layout, the initial search text and the delivery
     * type in through setmTabLayout.
     */
    public static Fragment newInstance(TabLayout tabLayout, String searchContext, int deliverType) {
        PickSelfClothesFragment myFragment = new PickSelfClothesFragment();
        myFragment.setmTabLayout(tabLayout, searchContext, deliverType);
        return myFragment;
    }

    /**
     * Requests the page in pageIndex, tagged with this fragment so that onRefresh can cancel it.
     * Every page uses the shared jsonCallback.
     */
    @Override
    public void onLoadMoreList() {
        Request request = OkGo.post("https://api.laundry.example/acc/soa/appApi/getOrderListByStatus")
                .tag(this);
        request.params("pageIndex", pageIndex)
                .params("deliverType", deliverType);
        // Adds the search and filter parameters before the request is sent.
        requestPublic(request);
        request.execute(jsonCallback);
    }

    /**
     * Fetches up to 1000 points in one page. With IF_NONE_CACHE_REQUEST, a cached copy is used
     * when present, and the network only when no cache exists. Errors are ignored, leaving
     * pointListBeanData as it was.
     */
    private void merchantPointListUsingGET() {
        ((GetRequest) OkGo.get("https://gw.laundry.example/merchant/acc/soa/admin/merchantPoint/MerchantPointList")
                .tag(this).params("pageIndex", 1)
                .params("pageSize", 1000)
                .cacheKey("https://gw.laundry.example/merchant/acc/soa/admin/merchantPoint/MerchantPointList")
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST))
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

    @Override
    public void onDestroy() {
        // Matches the register call in initView, so the bus holds no reference to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only type 0 marks the list stale. The reload is deferred to onResume, so an event that
     * arrives while the screen is hidden takes effect when it returns.
     */
    @Subscribe
    public void onEvent(UpDataListEvent event) {
        if (event.getType() == 0) {
            isEventBusList = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isEventBusList) {
            isEventBusList = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * A refresh always restarts at page 1 and resends the current filters and search text.
     * Requests of this fragment still running are cancelled, so an older page cannot land on it.
     */
    @Override
    public synchronized void onRefresh() {
        pageIndex = 1;
        // Cancellation must come before the new request. Reversing the order would cancel the
        // page-1 request that was just sent.
        OkGo.getInstance().cancelTag(this);
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }

    /**
     * One callback instance serves every list request, so its handling depends on the current
     * pageIndex rather than on the request that produced the response.
     */
    JsonCallback<LzyResponse<OrderListBean>> jsonCallback = new JsonCallback<LzyResponse<OrderListBean>>() {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<OrderListBean>> response) {
            FragmentActivity activity = getActivity();
            // A response can arrive after the fragment has left its activity. Without this guard
            // the list views would be touched with no live activity.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // isDestroyed exists only from API 17, so it is checked only on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
            // pageIndex is still 1 here because updateUi increments it only after the rows are
            // added. This is what makes a refresh replace the list instead of appending to it.
            if (pageIndex == 1) {
                orderList.clear();
                mListView.clearAll();
                commonAdapter.notifyDataSetInvalidated();
            }
            OrderListBean data = response.body().getData();
            updateUi(data.getOrders());
        }


        @Override
        public synchronized void onFinish() {
            // Runs after success or failure alike, so the spinner always stops and a later search
            // is never blocked by isSearch.
            super.onFinish();
            refreshLayout.setRefreshing(false);
            isSearch = false;
        }
    };

    /**
     * Advances the page before telling the list. After page 1 with 20 orders, pageIndex becomes 2
     * and loadMore receives (2, 20), from which the list can decide whether more pages exist.
     */
    private void updateUi(List<OrdersBean> ordersBeans) {
        pageIndex++;
        orderList.addAll(ordersBeans);
        commonAdapter.notifyDataSetChanged();
        mListView.loadMore(pageIndex, ordersBeans.size());
        OkLogger.i("-->加载结束");
        isSearch = false;
    }

    /**
     * Converts the filter state to request parameters. With no status filter, or with "-1", status
     * is "4,10,11,12,13", while a chosen "10,11" is sent as it is. Color, clothes name, start time
     * and end time are always sent, possibly empty.
     */
    private void requestPublic(Request request) {
        if (orderSourceValueBean != null && !orderSourceValueBean.getId().equals("-1")) {
            request.params("pathFlag", orderSourceValueBean.getId());
        }
        // Any chosen point is sent. The point chooser has no "all" entry.
        if (merchantPointValueBean != null) {
            request.params("pointId", merchantPointValueBean.getId());
        }
        if (searchContext != null && searchContext.length() > 0) {
            request.params("cpo", searchContext);
        }
        if (clothesStatusValueBean != null) {
            if (!clothesStatusValueBean.getId().equals("-1")) {
                request.params("status", clothesStatusValueBean.getId());
            } else {
                request.params("status", "4,10,11,12,13");
            }
        } else {
            request.params("status", "4,10,11,12,13");
        }
        request.params("color", color)
                .params("clotheName", clotheName)
                .params("startTime", startTime)
                .params("endTime", endTime);
    }
}
