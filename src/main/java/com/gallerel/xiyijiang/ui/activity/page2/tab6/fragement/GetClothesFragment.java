/*
 * Shows a paged, searchable list of orders whose garments carry hanger codes, plus a line of
 * counts above it. Every reload goes through onRefresh. It resets to page 1, cancels this
 * fragment's running requests, then posts the list request and the count request. Both requests
 * get the same filter parameters from requestPublic, which reads fields set by the search box and
 * the filter dialog. List responses go to jsonCallback, which empties the list on page 1 and hands
 * the orders to updateUi; updateUi appends them, advances pageIndex and replays any search text
 * typed meanwhile. The adapter draws each order with badges and rows of hanger codes grouped by
 * hanger type. initView must run before any refresh, since every later step uses the views it
 * looks up.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab6.fragement;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.ImageView;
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
import com.gallerel.xiyijiang.bean.DeliveryStatusNumberBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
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
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.utils.DateYMDUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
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
 * Serves as the list's load-more listener and as the swipe listener. The list view calls
 * onLoadMoreList for the next page; a swipe calls onRefresh, which starts again from page 1.
 */
public class GetClothesFragment extends BaseFragment implements OrderMoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private OrderEmptyLayout mListView;
    private ClearEditText mEditSearch;
    private TabLayout mTabLayout;
    private TextView tv_statistics;
    /**
     * Holds text typed into the search box that has not yet been sent as a query. null means
     * nothing is pending. updateUi moves it into searchContext and reloads once.
     */
    private String search;
    /**
     * True from a search-started refresh until the list request succeeds or fails. While it is
     * true, the button, the keyboard action and the watcher start no new search.
     */
    private boolean isSearch;
    /**
     * Backing list of the adapter: emptied when a page-1 response arrives, then extended by each
     * page that arrives.
     */
    private List<OrdersBean> orderList;
    private CommonAdapter commonAdapter;
    /**
     * Set by a type-0 UpDataListEvent. onResume clears it and reloads once, so events that arrive
     * while the fragment is in the background lead to a single refresh.
     */
    private boolean isEventBusList;
    /**
     * The query sent as "cpo". It starts as the phone given to newInstance and changes with every
     * edit of the search box.
     */
    private String searchContext;
    /**
     * Next page to request. onRefresh sets it to 1, and updateUi adds 1 after each successful
     * page, even an empty one.
     */
    private int pageIndex = 1;
    private TimeSelectDialog timeSelectDialog;
    /**
     * The four text filters below stay empty strings when unset, and requestPublic still sends
     * them, as empty values.
     */
    private String startTime = "";
    private String endTime = "";
    private String clotheName = "";
    private String color = "";
    /**
     * Filter choices from the dialog's pick lists. null means no choice was made; requestPublic
     * leaves out or defaults the matching parameter.
     */
    private ValueBean orderSourceValueBean;
    private ValueBean clothesStatusValueBean;
    private ValueBean merchantPointValueBean;
    private CalendarDatePickerDialog calendarDatePickerDialog;
    /**
     * Filled by merchantPointListUsingGET from cache or network. It stays null until then and on
     * error, and the point filter row is only shown when it is non-empty.
     */
    private List<PointListBean> pointListBeanData;
    private String phone;

    /**
     * Besides keeping the tab layout, stores the phone as the first query, so the first refresh
     * already filters by it.
     */
    public void setmTabLayout(TabLayout tabLayout, String phone) {
        this.mTabLayout = tabLayout;
        searchContext = phone;
    }

    /**
     * 设置当前的fragment的布局文件
     */
    @Override
    public int onCreateResource() {
        return R.layout.order_common_search_empty_listview;
    }

    @Override
    public void initView(View view) {
        // Paired with the unregister in onDestroy. onEvent below is the only subscriber method
        // here.
        EventBus.getDefault().register(this);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        mListView = (OrderEmptyLayout) view.findViewById(R.id.lv_order);
        mEditSearch = (ClearEditText) view.findViewById(R.id.edit_search);
        tv_statistics = (TextView) view.findViewById(R.id.tv_statistics);
        tv_statistics.setVisibility(View.VISIBLE);
        mEditSearch.setHint("姓名/手机号/订单号");
        LinearLayout ll_select = (LinearLayout) view.findViewById(R.id.ll_select);
        ll_select.setVisibility(View.VISIBLE);
        // The filter dialog is built on the first tap and reused afterwards, so its fields keep
        // their values between openings.
        ll_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeSelectDialog == null) {
                    showTimeSelectDialog();
                } else {
                    // The point list may have arrived after the dialog was built, so the point row
                    // is shown here on later openings.
                    if (pointListBeanData != null && pointListBeanData.size() > 0) {
                        timeSelectDialog.findViewById(R.id.merchantPointLayout).setVisibility(View.VISIBLE);
                    }
                    timeSelectDialog.show();
                }
            }
        });
        // The prefill runs before the text watcher is attached, so setting the initial phone does
        // not itself start a search.
        mEditSearch.setText(searchContext);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // Returning false leaves the editor's default action handling in place; the search
                // only starts when no search is running and there is text.
                if (action == EditorInfo.IME_ACTION_SEARCH && !isSearch && !TextUtils.isEmpty(searchContext)) {
                    hideSoftInput();
                    // Clearing search keeps updateUi from repeating the same query after this
                    // refresh.
                    search = null;
                    isSearch = true;
                    onRefresh();
                }
                return false;
            }
        });
        // load receives the box's current text on each edit. searchContext always follows the
        // text, and search keeps a copy for replay.
        mEditSearch.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
            @Override
            public void load(String str) {
                searchContext = str;
                search = str;
                // Starts a search without the button when the text is exactly 4 or 11 characters
                // long. For example, typing the eleventh character fires a refresh at once, and
                // typing a fifth clears nothing and waits.
                if (!isSearch && !TextUtils.isEmpty(str) && (str.length() == 11 || str.length() == 4)) {
                    OkLogger.i("-->可进入--》");
                    search = null;
                    isSearch = true;
                    onRefresh();
                } else {
                    OkLogger.i("-->正在加载--》");
                }
            }
        }, refreshLayout));
        // Same guard as the keyboard action: a tap during a running search, or with empty text,
        // does nothing.
        view.findViewById(R.id.searchTextBtn).setOnClickListener(new View.OnClickListener() {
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
        orderList = new ArrayList<>();
        // Fills one row per OrdersBean. Every optional view is set to visible or gone on each
        // call, because a row view can be reused for another order.
        commonAdapter = new CommonAdapter<OrdersBean>(getContext(), orderList, R.layout.item_list_common_delivery_copy) {
            @Override
            public void convert(ViewHolder helper, OrdersBean item) {
                helper.setText(R.id.tv_orderid, "订单编号: " + item.getOrderNo());
                String contact = item.getContact();
                if (contact != null && contact.length() > 0) {
                    helper.setText(R.id.tv_phone, "手机: " + item.getPhone() + "（" + contact + "）");
                } else {
                    helper.setText(R.id.tv_phone, "手机: " + item.getPhone());
                }
                helper.setVisibility(R.id.tv_address, View.GONE);
                helper.setVisibility(R.id.tv_pay, View.GONE);
                helper.setVisibility(R.id.tv_type, View.GONE);
                // Orders with status 14 get a status badge whose label and background come from
                // OrderType. They get no payment badge.
                if (item.getStatus() == 14) {
                    OrderType.Mode stutsMode = OrderType.getAllOrderMode(item.getStatus());
                    helper.setVisibility(R.id.tv_type, View.VISIBLE);
                    helper.setText(R.id.tv_type, stutsMode.name);
                    helper.setBackground(R.id.tv_type, stutsMode.background);
                } else {
                    //支付情况
                    long onAccountFee = item.getOnAccountFee();
                    int payFlag = item.getPayFlag();
                    helper.setBackground(R.id.tv_pay, R.drawable.shape_getcode_btn_yellow_normal);
                    if (payFlag == 4) {
                        helper.setVisibility(R.id.tv_pay, View.VISIBLE);
                        helper.setText(R.id.tv_pay, "有挂账");
                    } else if (payFlag != 1) {
                        helper.setVisibility(R.id.tv_pay, View.VISIBLE);
                        if (onAccountFee > 0) {
                            helper.setText(R.id.tv_pay, "已挂账");
                        } else {
                            helper.setText(R.id.tv_pay, "未支付");
                        }
                    }
                }
                //设置加急
                if (item.isUrgent()) {
                    helper.setVisibility(R.id.urgent_tag, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.urgent_tag, View.GONE);
                }
                // Delivery type 1 shows the home icon and 2 the shop icon; any other value hides
                // the icon.
                ImageView iv_tag = helper.getView(R.id.iv_tag);
                if (item.getDeliverType() == 1) {
                    helper.setVisibility(R.id.iv_tag, View.VISIBLE);
                    iv_tag.setImageResource(R.mipmap.home);
                } else if (item.getDeliverType() == 2) {
                    helper.setVisibility(R.id.iv_tag, View.VISIBLE);
                    iv_tag.setImageResource(R.mipmap.shop);
                } else {
                    helper.setVisibility(R.id.iv_tag, View.GONE);
                }
                helper.setText(R.id.tv_img_type, "开单: " + ToolsUtils.getData(item.getCreateTime().get$date()));
                helper.setVisibility(R.id.tv_time, View.GONE);
                // The garment count line is hidden when the count string is empty, and reads "衣物:
                // N件" otherwise.
                if (StringUtils.isEmpty(item.getRecordClothesCount())) {
                    helper.setVisibility(R.id.tv_goods_counts, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_goods_counts, View.VISIBLE);
                    helper.setText(R.id.tv_goods_counts, "衣物: " + item.getRecordClothesCount() + "件");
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


                helper.setVisibility(R.id.tv_desc, View.GONE);
                // Removes codes left from a previously bound order and hides all four groups. A
                // group reappears only when a garment of its type is added below.
                ll_guapai.removeAllViews();
                ll_tiepai.removeAllViews();
                ll_baipai.removeAllViews();
                ll_guadian.removeAllViews();
                ll_guapai_contain.setVisibility(View.GONE);
                ll_tiepai_contain.setVisibility(View.GONE);
                ll_baipai_contain.setVisibility(View.GONE);
                ll_guadian_contain.setVisibility(View.GONE);
                // Orders with status 16 show no hanger codes at all. Otherwise each garment is
                // placed in the row for its hanger type, 1 to 4.
                if (item.getStatus() != 16) {
                    boolean isOmitGuapai = false;
                    boolean isOmitBaipai = false;
                    boolean isOmitTiepai = false;
                    boolean isOmitGuadian = false;
                    for (ClothesBean clothesBean : item.getClothes()) {
                        OkLogger.i("clothesBean.getHangerCode()" + clothesBean.getHangerCode());
                        // The caps count child views, and setHangerCode puts a separator before
                        // every code after the first. So 7 children means 4 codes plus 3
                        // separators. The "..." is added once, when another shown garment of the
                        // row's type follows the full row. After that the row holds 8 children and
                        // this check no longer matches.
                        boolean shown = clothesBean.getHangerCode() != null && clothesBean.getStatus() != 13 && clothesBean.getStatus() != 16;
                        if (ll_guapai.getChildCount() == 7 && shown && clothesBean.getHangerType() == 4) {
                            TextView textOmit = new TextView(getContext());
                            textOmit.setText("...");
                            ll_guapai.addView(textOmit);
                            isOmitGuapai = true;
                        }
                        if (ll_tiepai.getChildCount() == 7 && shown && clothesBean.getHangerType() == 1) {
                            TextView textOmit = new TextView(getContext());
                            textOmit.setText("...");
                            ll_tiepai.addView(textOmit);
                            isOmitTiepai = true;
                        }
                        // The guadian row is capped at 3 children, which is 2 codes plus 1
                        // separator; the next shown type-2 garment adds "..." instead of a code.
                        if (ll_guadian.getChildCount() == 3 && shown && clothesBean.getHangerType() == 2) {
                            TextView textOmit = new TextView(getContext());
                            textOmit.setText("...");
                            ll_guadian.addView(textOmit);
                            isOmitGuadian = true;
                        }
                        // The baipai row is capped at 5 children, which is 3 codes plus 2
                        // separators.
                        if (ll_baipai.getChildCount() == 5 && shown && clothesBean.getHangerType() == 3) {
                            TextView textOmit = new TextView(getContext());
                            textOmit.setText("...");
                            ll_baipai.addView(textOmit);
                            isOmitBaipai = true;
                        }
                        // Garments without a code, or with garment status 13 or 16, add nothing to
                        // any row and are also ignored by the caps above.
                        if (clothesBean.getHangerCode() != null && clothesBean.getStatus() != 13 && clothesBean.getStatus() != 16) {
                            String hangerCode = clothesBean.getHangerCode();
                            switch (clothesBean.getHangerType()){
                                case 1:
                                    // Once its "..." has been added, a row takes no further codes.
                                    // This is why the "..." is always the row's last child.
                                    if (!isOmitTiepai) {
                                        View view = ToolsUtils.createView(getContext());
                                        TextView textView = createTextView(hangerCode);
                                        if (ll_tiepai_contain.getVisibility() == View.GONE) {
                                            ll_tiepai_contain.setVisibility(View.VISIBLE);
                                        }
                                        setHangerCode(ll_tiepai, view, textView);
                                    }
                                    break;
                                case 2:
                                    if (!isOmitGuadian) {
                                        View view = ToolsUtils.createView(getContext());
                                        // Type-2 codes are shown after the garment's region,
                                        // separated by two spaces.
                                        hangerCode = clothesBean.getRegion() + "  " + hangerCode;
                                        TextView textView = createTextView(hangerCode);
                                        if (ll_guadian_contain.getVisibility() == View.GONE) {
                                            ll_guadian_contain.setVisibility(View.VISIBLE);
                                        }
                                        setHangerCode(ll_guadian, view, textView);
                                    }
                                    break;
                                case 3:
                                    if (!isOmitBaipai) {
                                        View view = ToolsUtils.createView(getContext());
                                        // Splits off the last two characters, so the code needs at
                                        // least two. For "A1234", prefix is "A12", secondLast is
                                        // "3" and last is "4".
                                        String prefix = hangerCode.substring(0, hangerCode.length() - 2);
                                        String secondLast = hangerCode.substring(hangerCode.length() - 2, hangerCode.length() - 1);
                                        String last = hangerCode.substring(hangerCode.length() - 1);
                                        SpannableString spannableString = new SpannableString(prefix + "  " + secondLast + "-" + last);
                                        // The smaller text starts right after prefix.
                                        // With "A12  3-4" (8 characters), "  3-4" is drawn at 83%.
                                        spannableString.setSpan(new RelativeSizeSpan(0.83f), prefix.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        TextView textView = createTextView(hangerCode);
                                        textView.setText(spannableString);
                                        if (ll_baipai_contain.getVisibility() == View.GONE) {
                                            ll_baipai_contain.setVisibility(View.VISIBLE);
                                        }
                                        setHangerCode(ll_baipai, view, textView);
                                    }
                                    break;
                                case 4:
                                    if (!isOmitGuapai) {
                                        View view = ToolsUtils.createView(getContext());
                                        TextView textView = createTextView(hangerCode);
                                        if (ll_guapai_contain.getVisibility() == View.GONE) {
                                            ll_guapai_contain.setVisibility(View.VISIBLE);
                                        }
                                        setHangerCode(ll_guapai, view, textView);
                                    }
                                    break;
                            }
                            // The divider line stays hidden on every path through this loop.
                            helper.setVisibility(R.id.view_line, View.GONE);
                        } else {
                            helper.setVisibility(R.id.view_line, View.GONE);
                        }
                    }

                } else {
                    // Hides the same views as the reset above, for status-16 orders.
                    helper.setVisibility(R.id.view_line, View.GONE);
                    ll_guapai_contain.setVisibility(View.GONE);
                    ll_tiepai_contain.setVisibility(View.GONE);
                    ll_baipai_contain.setVisibility(View.GONE);
                    ll_guadian_contain.setVisibility(View.GONE);
                }
            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on positions past the last loaded order are ignored, so get(position) below
                // stays in range.
                if (position > orderList.size() - 1) {
                    return;
                }
                Intent intent = new Intent(getActivity(), OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", true);
                intent.putExtra("orderId", orderList.get(position).get_id().get$oid());
                // Request code 26 is matched in onActivityResult, which reloads the list when the
                // detail screen returns RESULT_OK.
                startActivityForResult(intent, 26);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        mListView.setOnMoreListViewListener(this, refreshLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled result, leaves the list as it is.
        if (requestCode == 26 && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    /**
     * The radio id handled last. 0 means none, so the listener can tell a cleared group (id -1) or
     * a repeated id from a new preset.
     */
    int lastCheckId = 0;

    /**
     * Builds the filter dialog and binds all its controls. Presets apply and reload at once; the
     * custom range, name, color and the three pick lists only apply when OK is pressed.
     */
    private void showTimeSelectDialog() {
        timeSelectDialog = new TimeSelectDialog(getActivity(), R.style.dialog_setting);
        timeSelectDialog.show();
        final LinearLayout timeLayout = timeSelectDialog.findViewById(R.id.timeLayout);
        RadioGroup timeRadioGroup = timeSelectDialog.findViewById(R.id.timeRadioGroup);
        // Kept in fields, because the date-picker callbacks write the chosen times into these
        // views.
        tv_start = timeSelectDialog.findViewById(R.id.tv_start);
        tv_end = timeSelectDialog.findViewById(R.id.tv_end);
        final ClearEditText et_name = timeSelectDialog.findViewById(R.id.et_name);
        final ClearEditText et_color = timeSelectDialog.findViewById(R.id.et_color);
        Button btn_cancle = timeSelectDialog.findViewById(R.id.btn_cancle);
        Button btn_ok = timeSelectDialog.findViewById(R.id.btn_ok);

        //处理订单来源
        final TextView tv_order_source = timeSelectDialog.findViewById(R.id.tv_order_source);
        View orderSourceLayout = timeSelectDialog.findViewById(R.id.orderSourceLayout);
        // The order-source and garment-status rows are made visible in the dialog for this list.
        orderSourceLayout.setVisibility(View.VISIBLE);

        //处理衣物状态
        final TextView tv_clothes_status = timeSelectDialog.findViewById(R.id.tv_clothes_status);
        View clothesStatusLayout = timeSelectDialog.findViewById(R.id.clothesStatusLayout);
        clothesStatusLayout.setVisibility(View.VISIBLE);

        //处理商家点位
        List<PointListBean> pointListBeanData = this.pointListBeanData;
        // The dialog is built once, so the point row is shown here if the point list has arrived,
        // and again on a later opening if it arrives after that.
        if (pointListBeanData != null && pointListBeanData.size() > 0) {
            View merchantPointLayout = timeSelectDialog.findViewById(R.id.merchantPointLayout);
            merchantPointLayout.setVisibility(View.VISIBLE);
        }
        final TextView tvMerchantPoint = timeSelectDialog.findViewById(R.id.tvMerchantPoint);


        timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A new, valid id is recorded and handled. An id of -1, or the one already
                // recorded, resets the record to 0 and does nothing else.
                if (lastCheckId != checkedId && checkedId != -1) {
                    lastCheckId = checkedId;
                } else {
                    lastCheckId = 0;
                    return;
                }
                timeLayout.setVisibility(View.GONE);
                // Name and color are read from the inputs here too, so a preset also applies
                // whatever was typed in them.
                clotheName = et_name.getText().toString().trim();
                color = et_color.getText().toString().trim();
                if (checkedId == R.id.day3RadioBtn) {
                    //近三天
                    List<String> startEndYMD = DateYMDUtils.getStartEndYMD(-3);
                    startTime = startEndYMD.get(1) + " 00:00:00";
                    endTime = startEndYMD.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();
                } else if (checkedId == R.id.day7RadioBtn) {
                    //近七天
                    List<String> startEndYMD = DateYMDUtils.getStartEndYMD(-7);
                    startTime = startEndYMD.get(1) + " 00:00:00";
                    endTime = startEndYMD.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();
                } else if (checkedId == R.id.day30RadioBtn) {
                    //近30天
                    List<String> startEndYMD = DateYMDUtils.getStartEndYMD(-30);
                    startTime = startEndYMD.get(1) + " 00:00:00";
                    endTime = startEndYMD.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();
                } else if (checkedId == R.id.day90RadioBtn) {
                    //近90天
                    List<String> startEndYMD = DateYMDUtils.getStartEndYMD(-90);
                    startTime = startEndYMD.get(1) + " 00:00:00";
                    endTime = startEndYMD.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();
                } else if (checkedId == R.id.timeCustomRadioBtn) {
                    //自定义时间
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
                // Resets every filter field and every dialog input, but leaves the dialog open and
                // does not reload. The list keeps its old filter until OK or a preset is chosen.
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
                // clearCheck reports id -1 to the listener above, which resets lastCheckId to 0,
                // so choosing the same preset again is handled again.
                timeRadioGroup.clearCheck();
                timeLayout.setVisibility(View.GONE);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirms the dialog: takes name and color, checks the range, then closes and
                // reloads.
                clotheName = et_name.getText().toString().trim();
                color = et_color.getText().toString().trim();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // The range is only checked when an end time is set. Both values are parsed
                    // with a date-only pattern, so text after the day, such as " 09:05", is not
                    // compared. An end day before the start day shows a toast and keeps the dialog
                    // open.
                    if (!TextUtils.isEmpty(endTime)) {
                        Date d1 = formatter.parse(startTime);
                        Date d2 = formatter.parse(endTime);
                        if (d2.getTime() < d1.getTime()) {
                            ToastUtils.showShort("开始时间不能大于结束时间");
                            return;
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A start time that cannot be parsed only prints a stack trace, and the dialog
                // still closes and reloads.
                timeSelectDialog.dismiss();
                onRefresh();
            }
        });

        tv_order_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first entry, "-1", means all sources; requestPublic sends no pathFlag for
                // it. The other entries take their labels from OrderUtils.getOrderSource.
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
                    public void cancel(Dialog mDialog) {
                        mDialog.dismiss();
                        orderSourceValueBean = null;
                        tv_order_source.setText("");
                    }

                    @Override
                    public void determine(Dialog mDialog, int id) {
                        mDialog.dismiss();
                        // id is the position in valueBeans, so the list order above decides which
                        // bean is picked.
                        orderSourceValueBean = valueBeans.get(id);
                        tv_order_source.setText(orderSourceValueBean.getName());
                    }
                });
            }
        });
        tv_clothes_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ValueBean> valueBeans = new ArrayList<>();
                valueBeans.add(new ValueBean("-1", "全部"));
                valueBeans.add(new ValueBean("4", "已钉码"));
                // The id "10,11" is sent as the status parameter just as it stands, so one choice
                // covers two statuses.
                valueBeans.add(new ValueBean("10,11", "已上架"));
                DialogUtils.showDataBeanListDialog(getActivity(), valueBeans, "选择衣物状态", new DialogUtils.MyDialogIdInterface() {
                    @Override
                    public void cancel(Dialog mDialog) {
                        mDialog.dismiss();
                        clothesStatusValueBean = null;
                        tv_clothes_status.setText("");
                    }

                    @Override
                    public void determine(Dialog mDialog, int id) {
                        mDialog.dismiss();
                        clothesStatusValueBean = valueBeans.get(id);
                        tv_clothes_status.setText(clothesStatusValueBean.getName());
                    }
                });
            }
        });
        //处理商家点位
        tvMerchantPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ValueBean> valueBeans = new ArrayList<>();
                // Points with a blank name are skipped, so the positions in the picker match
                // valueBeans and not pointListBeanData.
                for (PointListBean pointListBean : GetClothesFragment.this.pointListBeanData) {
                    if (!TextUtils.isEmpty(pointListBean.getName())) {
                        valueBeans.add(new ValueBean(pointListBean.get_id(), pointListBean.getName()));
                    }
                }
                DialogUtils.showDataBeanListDialog(getActivity(), valueBeans, "选择代收网点", new DialogUtils.MyDialogIdInterface() {
                    @Override
                    public void cancel(Dialog mDialog) {
                        mDialog.dismiss();
                        merchantPointValueBean = null;
                        tvMerchantPoint.setText("");
                    }

                    @Override
                    public void determine(Dialog mDialog, int id) {
                        mDialog.dismiss();
                        merchantPointValueBean = valueBeans.get(id);
                        tvMerchantPoint.setText(merchantPointValueBean.getName());
                    }
                });
            }
        });
    }

    private TextView tv_start;
    private TextView tv_end;


    /**
     * Opens a picker whose result becomes startTime. Each part is padded to two digits: month 3,
     * day 7, hour 9 and minute 5 give "<year>-03-07 09:05".
     */
    private void showStartCalendarDatePickerDialog() {
        //弹出日期选择框
        calendarDatePickerDialog = new CalendarDatePickerDialog(getContext(), new CalendarDatePickerDialog.MyDialogInterface() {
            @Override
            public void determine(Dialog mDialog, int onSelectDialogYear, int onSelectDialogMoth, int onSelectDialogDay, int onSelectDialogHour, int onSelectDialogMunite) {
                mDialog.dismiss();
                String mon;
                if (onSelectDialogMoth < 10) {
                    mon = "0" + onSelectDialogMoth;
                } else {
                    mon = onSelectDialogMoth + "";
                }
                String day;
                if (onSelectDialogDay < 10) {
                    day = "0" + onSelectDialogDay;
                } else {
                    day = onSelectDialogDay + "";
                }
                String hour;
                if (onSelectDialogHour < 10) {
                    hour = "0" + onSelectDialogHour;
                } else {
                    hour = onSelectDialogHour + "";
                }
                String Munite;
                if (onSelectDialogMunite < 10) {
                    Munite = "0" + onSelectDialogMunite;
                } else {
                    Munite = onSelectDialogMunite + "";
                }
                // A custom time has no seconds, unlike the preset times ("HH:mm:ss").
                startTime = onSelectDialogYear + "-" + mon + "-" + day + " " + hour + ":" + Munite;
                tv_start.setText(startTime);
            }

            @Override
            public void closeButton(Dialog mDialog) {

            }
        });
    }

    /**
     * Same as the start picker, but stores the result in endTime and tv_end.
     */
    private void showEndCalendarDatePickerDialog() {
        //弹出日期选择框
        calendarDatePickerDialog = new CalendarDatePickerDialog(getContext(), new CalendarDatePickerDialog.MyDialogInterface() {
            @Override
            public void determine(Dialog mDialog, int onSelectDialogYear, int onSelectDialogMoth, int onSelectDialogDay, int onSelectDialogHour, int onSelectDialogMunite) {
                mDialog.dismiss();
                String mon;
                if (onSelectDialogMoth < 10) {
                    mon = "0" + onSelectDialogMoth;
                } else {
                    mon = onSelectDialogMoth + "";
                }
                String day;
                if (onSelectDialogDay < 10) {
                    day = "0" + onSelectDialogDay;
                } else {
                    day = onSelectDialogDay + "";
                }
                String hour;
                if (onSelectDialogHour < 10) {
                    hour = "0" + onSelectDialogHour;
                } else {
                    hour = onSelectDialogHour + "";
                }
                String Munite;
                if (onSelectDialogMunite < 10) {
                    Munite = "0" + onSelectDialogMunite;
                } else {
                    Munite = onSelectDialogMunite + "";
                }
                endTime = onSelectDialogYear + "-" + mon + "-" + day + " " + hour + ":" + Munite;
                tv_end.setText(endTime);
            }

            @Override
            public void closeButton(Dialog mDialog) {

            }
        });
    }

    /**
     * Loads up to 1000 merchant points in one page. With IF_NONE_CACHE_REQUEST, OkGo uses a cached
     * response under this URL when there is one and only asks the network otherwise.
     */
    private void merchantPointListUsingGET() {
        String url = "https://gw.laundry.example/xyj-merchant/xyjacc/soa/admin/merchantPoint/MerchantPointList";
        OkGo.<LzyResponse2<PointListBean>>get(url)
                .tag(this)
                .params("pageIndex", 1)
                .params("pageSize", 1000)
                .cacheKey(url)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .execute(new JsonCallback<LzyResponse2<PointListBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse2<PointListBean>> response) {
                        // Only stores the list. The dialog shows the point row when it is next
                        // built or opened.
                        pointListBeanData = response.body().getData();
                    }

                    @Override
                    public void onCacheSuccess(Response<LzyResponse2<PointListBean>> response) {
                        super.onCacheSuccess(response);
                        pointListBeanData = response.body().getData();
                    }

                    // Errors are ignored, so the point filter stays hidden.
                    @Override
                    public void onError(Response<LzyResponse2<PointListBean>> response) {

                    }
                });
    }

    /**
     * Adds the separator only when the row already holds a child. The first code therefore gets
     * none, and n codes take 2n−1 children, which the caps in the adapter rely on.
     */
    private void setHangerCode(LinearLayout ll, View view, TextView textView) {
        if (ll.getChildCount() >= 1) {
            ll.addView(view);
        }
        ll.addView(textView);
    }

    /**
     * Builds a centered code label of size 17 with 8dp left and right margins. Type-3 codes later
     * replace its text with the spanned form.
     */
    private TextView createTextView(String text) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DisplayUtils.dip2px(getContext(), 8), 0, DisplayUtils.dip2px(getContext(), 8), 0);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(getResources().getColor(R.color.color_title));
        textView.setTextSize(17);
        textView.setText(text);
        return textView;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        refreshLayout.setRefreshing(true);
        onRefresh();
        merchantPointListUsingGET();
    }

    /**
     * Stores tabLayout and phone on the new instance; the phone becomes the prefilled search text
     * and the first query.
     */
    public static Fragment newInstance(TabLayout tabLayout, String phone) {
        Fragment f = new GetClothesFragment();
        ((GetClothesFragment) f).setmTabLayout(tabLayout, phone);
        return f;
    }

    /**
     * Shared by every list request, first page or later. A response arriving after the activity is
     * finishing or destroyed is dropped.
     */
    JsonCallback jsonCallback = new JsonCallback<LzyResponse<OrderListBean>>() {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<OrderListBean>> response) {
            FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
            // A page-1 response replaces the list; any later page is appended.
            if (pageIndex == 1) {
                orderList.clear();
                mListView.clearAll();
                commonAdapter.notifyDataSetInvalidated();
            }
            updateUi(response.body().getData().getOrders());
        }

        @Override
        public synchronized void onError(Response<LzyResponse<OrderListBean>> response) {
            super.onError(response);
            // A failed list request ends the running search so new ones can start. It does not
            // replay the pending text in search.
            isSearch = false;
        }

        @Override
        public synchronized void onFinish() {
            super.onFinish();
            // Runs after success or error, so the spinner always stops and swiping is enabled
            // again.
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
        }
    };

    /**
     * Appends one page of orders to the list. A null page counts as empty.
     */
    private void updateUi(List<OrdersBean> ordersBeen) {
        if (ordersBeen != null && ordersBeen.size() > 0) {
            // Posts type 23 for a non-empty page and 24 otherwise. onEvent only reacts to type 0,
            // so these posts do not mark this list as stale.
            EventBus.getDefault().post(new UpDataListEvent(23));
        } else {
            EventBus.getDefault().post(new UpDataListEvent(24));
        }
        pageIndex++;
        if (ordersBeen != null) {
            orderList.addAll(ordersBeen);
        }
        commonAdapter.notifyDataSetChanged();
        int size = ordersBeen == null ? 0 : ordersBeen.size();
        // size is 0 for a null page, so a null page is passed to the list view like an empty one.
        mListView.loadMore(pageIndex, size);
        OkLogger.i("-->加载结束");
        // A search is treated as running until the list request ends. After a successful response,
        // text typed in the meantime (`search`) becomes the query, and the list reloads once more.
        isSearch = false;
        if (search != null) {
            searchContext = search;
            search = null;
            onRefresh();
            OkLogger.i("-->在加载--》");
        }
    }

    @Override
    public void onLoadMoreList() {
        PostRequest post = OkGo.<LzyResponse<OrderListBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getOrderListByStatus").tag(this);
        post.params("pageIndex", pageIndex);
        post.params("sortType", 1);
        requestPublic(post);
        post.execute(jsonCallback);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 订单状态的更改，list需要重新进行刷新的时候
     *
     * @param upDataListEvent 更新list 事件
     */
    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent) {
        if (upDataListEvent.getType() == 0) {
            isEventBusList = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so each batch of events leads to one refresh.
        if (isEventBusList) {
            isEventBusList = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * Every refresh restarts at page 1 and reloads the count line too. Swipe, search, filter
     * changes, returning from the detail screen and stale-list events all come through here.
     * Requests of this fragment still running are cancelled, so an older page cannot land on it.
     */
    @Override
    public synchronized void onRefresh() {
        OkLogger.i("------>onRefresh");
        pageIndex = 1;
        // Both the list and count requests use this tag, so a refresh supersedes any that are
        // still running.
        OkGo.getInstance().cancelTag(this);
        onLoadMoreList();
        loadStatusNumber();
    }


    /**
     * Loads the counts line with the same filters as the list.
     */
    private void loadStatusNumber() {
        PostRequest post = OkGo.<LzyResponse<DeliveryStatusNumberBean>>post(Urls.URL_getDeliverOrderCount).tag(this);
        requestPublic(post);
        post.execute(new JsonCallback<LzyResponse<DeliveryStatusNumberBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<DeliveryStatusNumberBean>> response) {
                DeliveryStatusNumberBean data = response.body().data;
                String text;
                try {
                    int atShop = Integer.parseInt(data.getAtShop());
                    int onVisit = Integer.parseInt(data.getOnVisit());
                    int other = Integer.parseInt(data.getOther());
                    int total = onVisit + atShop + other;
                    // Counts of 0 are left out. For example, onVisit 2, atShop 0 and other 1 give
                    // "到家2个，其它1个，共3个。" followed by the refresh note.
                    text = (onVisit == 0 ? "" : "到家" + onVisit + "个，") + (atShop == 0 ? "" : "到店" + atShop + "个，") + (other == 0 ? "" : "其它" + other + "个，") + "共" + total + "个。数据2分钟刷新一次";
                } catch (Exception e) {
                    // If any count does not parse as an int, the three raw strings are shown with
                    // no total.
                    text = "到家" + data.getOnVisit() + "个，到店" + data.getAtShop() + "个，其它" + data.getOther() + "个。数据2分钟刷新一次";
                }
                tv_statistics.setText(text);
            }

            @Override
            public void onError(Response<LzyResponse<DeliveryStatusNumberBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Code 503 gets a toast; any other error gets a dialog with the server's info. The
                // text changes to "查询失败,请刷新" right away for 503, but for other errors only when
                // the dialog's button is pressed.
                if (httpErrorException.getCode() == 503) {
                    ToastUtils.showLong("网络连接不稳定，请重试。");
                    tv_statistics.setText("查询失败,请刷新");
                } else {
                    DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "查询失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog mDialog) {
                            mDialog.dismiss();
                            tv_statistics.setText("查询失败,请刷新");
                        }

                        @Override
                        public void cancel(Dialog mDialog) {
                            mDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds the shared filter parameters to a list or count request. Always sends status, color,
     * clotheName, startTime and endTime; sends pathFlag, pointId and cpo only when they are set.
     */
    private void requestPublic(PostRequest post) {
        // The "-1" ("全部") source sends no pathFlag, just as if no source had been chosen.
        if (orderSourceValueBean != null && !orderSourceValueBean.getId().equals("-1")) {
            post.params("pathFlag", orderSourceValueBean.getId());
        }
        if (merchantPointValueBean != null) {
            post.params("pointId", merchantPointValueBean.getId());
        }
        if (searchContext != null && searchContext.length() > 0) {
            post.params("cpo", searchContext);
        }
        // No choice and "全部" both send the same default status list "4,10,11,12,13"; a specific
        // choice sends only its own id string.
        if (clothesStatusValueBean != null) {
            if (!clothesStatusValueBean.getId().equals("-1")) {
                post.params("status", clothesStatusValueBean.getId());
            } else {
                post.params("status", "4,10,11,12,13");
            }
        } else {
            post.params("status", "4,10,11,12,13");
        }
        // Unset filters go out as empty strings, not left out.
        post.params("color", color).params("clotheName", clotheName).params("startTime", startTime).params("endTime", endTime);
    }
}
