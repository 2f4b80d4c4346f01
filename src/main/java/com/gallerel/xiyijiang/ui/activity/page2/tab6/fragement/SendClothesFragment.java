/*
 * Shows a paged, filterable list of orders for delivery and draws each order's hanger codes
 * grouped by hanger type. onFragmentFirstVisible starts the first load and fetches the point list.
 * onRefresh cancels requests tagged with this fragment, resets pageIndex to 1 and calls
 * onLoadMoreList. That method builds a POST whose filter params come from requestPublic and sends
 * it through the shared jsonCallback, which replaces the list on page 1 and otherwise appends
 * through updateUi. The search box, the search button, the filter dialog and EventBus events all
 * change the shared filter fields and then trigger onRefresh. setmTabLayout must run before
 * initView, because initView copies its phone value into the search box.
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.OrderUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.DeliveryTimeSelectDialog;
import com.gallerel.xiyijiang.widget.OrderEmptyLayout;
import com.gallerel.xiyijiang.widget.OrderMoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.Request;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implementing both listener interfaces sends pull-to-refresh into onRefresh and scroll-to-end
 * paging into onLoadMoreList, so both paths share the same request building and callback.
 */
public class SendClothesFragment extends BaseFragment implements OrderMoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private OrderEmptyLayout mListView;
    private CommonAdapter commonAdapter;
    private List<OrdersBean> orderList;
    /**
     * Page number of the next list request. onRefresh resets it to 1 and updateUi increments it
     * after each page, so after a refresh page 1 is fetched, pageIndex becomes 2, and the next
     * load-more asks for page 2.
     */
    private int pageIndex = 1;
    private TabLayout mTabLayout;
    private EditText mEditSearch;
    private DeliveryTimeSelectDialog deliveryTimeSelectDialog;
    /**
     * The color, clothes-name and time-range filters default to empty, and requestPublic always
     * sends them, empty or not. The time pair is set only by the dialog's time buttons and cleared
     * only by its cancel button.
     */
    private String color = "";
    private String clotheName = "";
    private String startTime = "";
    private String endTime = "";
    /**
     * Text sent as the cpo parameter. It starts as the phone from setmTabLayout, changes on every
     * edit, and is overwritten when pending text is replayed in updateUi.
     */
    private String searchContext;
    /**
     * Text typed while no search was started for it; null means nothing is pending. Each edit sets
     * it, each search start clears it, and updateUi replays it once as a fresh refresh.
     */
    private String search;
    /**
     * Sent with every list request. When it equals 1, rows may also show the send time.
     */
    private int deliverType;
    /**
     * True from the moment a search-triggered refresh starts until a page arrives in updateUi or
     * the request fails in onError. While it is true, new searches from the keyboard, the button
     * and the watcher are ignored.
     */
    private boolean isSearch;

    private TextView tv_statistics;
    private ClipboardManager mClipboardManager;
    /**
     * Filled asynchronously by merchantPointListUsingGET and null until then. The filter dialog
     * shows its point row only when this list is non-empty.
     */
    private List<PointListBean> pointListBeanData;
    /**
     * Choices from the three pick dialogs. Null means no choice was made, and an id of "-1" is the
     * "all" entry. requestPublic turns these into params.
     */
    private ValueBean orderSourceValueBean;
    private ValueBean clothesStatusValueBean;
    private ValueBean merchantPointValueBean;

    /**
     * Set by onEvent and consumed by onResume, so an update event causes a single reload the next
     * time the fragment resumes.
     */
    private boolean isEventBusList;

    /**
     * Stores the values that newInstance passes in. searchContext must be set here before initView
     * runs, because initView writes it into the search box.
     */
    public void setmTabLayout(TabLayout mTabLayout, String phone, int deliverType) {
        this.mTabLayout = mTabLayout;
        searchContext = phone;
        this.deliverType = deliverType;
    }

    @Override
    public int onCreateResource() {
        return R.layout.order_common_search_empty_listview;
    }

    @Override
    public void initView(View view) {
        // Registration here is paired with unregistration in onDestroy.
        EventBus.getDefault().register(this);
        mClipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        mListView = view.findViewById(R.id.lv_order);
        tv_statistics = view.findViewById(R.id.tv_statistics);
        tv_statistics.setText("*已经洗好的，需要送到顾客家里的订单");
        orderList = new ArrayList<>();

        mEditSearch = view.findViewById(R.id.edit_search);
        mEditSearch.setHint("姓名/手机号/订单号");
        // The watcher is attached after this call, so filling in the initial phone does not start
        // an automatic search.
        mEditSearch.setText(searchContext);

        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action starts a search only when none is in flight and the
                // text is non-empty. Returning false keeps the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!isSearch) {
                        // searchContext already holds the current text, because the watcher
                        // updates it on every edit.
                        if (!TextUtils.isEmpty(searchContext)) {
                            hideSoftInput();
                            // Clearing the pending text stops updateUi from replaying the same
                            // query after this search returns.
                            search = null;
                            isSearch = true;
                            onRefresh();
                        }
                    }
                }
                return false;
            }
        });
        mEditSearch.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
            @Override
            public void load(String s) {
                // Every edit updates both fields. An automatic search fires only when nothing is
                // in flight and the length is exactly 11 or 4. For example, the tenth typed
                // character is only stored, and the eleventh starts a refresh. Text that does not
                // start a search stays in search and is replayed after the next page arrives.
                searchContext = s;
                search = s;
                if (!isSearch && !TextUtils.isEmpty(s) && (s.length() == 11 || s.length() == 4)) {
                    OkLogger.i("-->可进入--》");
                    search = null;
                    isSearch = true;
                    onRefresh();
                } else {
                    OkLogger.i("-->正在加载--》");
                }
            }
        }));
        // The search button follows the same rules as the keyboard action: no search in flight and
        // text present.
        view.findViewById(R.id.searchTextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSearch) {
                    if (!TextUtils.isEmpty(searchContext)) {
                        hideSoftInput();
                        search = null;
                        isSearch = true;
                        onRefresh();
                    }
                }
            }
        });
        LinearLayout ll_select = view.findViewById(R.id.ll_select);
        ll_select.setVisibility(View.VISIBLE);
        ll_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused after that, so filter selections
                // stay in place between opens.
                if (deliveryTimeSelectDialog == null) {
                    showTimeSelectDialog();
                } else {
                    // The point list may have loaded after the dialog was first built, so the
                    // point row is checked again before each show.
                    if (pointListBeanData != null && pointListBeanData.size() > 0) {
                        deliveryTimeSelectDialog.findViewById(R.id.merchantPointLayout).setVisibility(View.VISIBLE);
                    }
                    deliveryTimeSelectDialog.show();
                }
            }
        });
        // Binds one order per row. Rows are recycled, so every optional view gets its visibility
        // set on each bind and none keeps state from the previous order.
        commonAdapter = new CommonAdapter<OrdersBean>(getContext(), orderList, R.layout.item_list_common_delivery) {
            @Override
            public void convert(ViewHolder helper, OrdersBean item) {
                helper.setText(R.id.tv_orderid, "订单编号: " + item.getOrderNo());
                // Any payFlag other than 1 shows the unpaid badge.
                if (item.getPayFlag() != 1) {
                    helper.setVisibility(R.id.tv_pay, View.VISIBLE);
                    helper.setBackground(R.id.tv_pay, R.drawable.shape_getcode_btn_yellow_normal);
                    helper.setText(R.id.tv_pay, "未支付");
                } else {
                    helper.setVisibility(R.id.tv_pay, View.GONE);
                }
                OrderType.Mode cellClothesMode = OrderType.getCellClothesMode(item.getStatus());
                // When OrderType has no mode for the status, the badge is made INVISIBLE rather
                // than GONE, so it still keeps its space.
                if (cellClothesMode != null) {
                    helper.setVisibility(R.id.tv_type, View.VISIBLE);
                    helper.setText(R.id.tv_type, cellClothesMode.name);
                    helper.setBackground(R.id.tv_type, cellClothesMode.background);
                } else {
                    helper.setVisibility(R.id.tv_type, View.INVISIBLE);
                }
                String contact = item.getContact();
                // A non-empty contact is added in parentheses after the phone, so phone
                // 13800000000 with contact "A" reads "...13800000000(A)".
                if (contact != null && contact.length() > 0) {
                    helper.setText(R.id.tv_phone, "手机: " + item.getPhone() + "(" + contact + ")");
                } else {
                    helper.setText(R.id.tv_phone, "手机: " + item.getPhone());
                }
                helper.setVisibility(R.id.address_layout, View.VISIBLE);
                if (item.getAddress() == null || item.getAddress().length() == 0) {
                    helper.setVisibility(R.id.address_layout, View.GONE);
                } else {
                    helper.setVisibility(R.id.address_layout, View.VISIBLE);
                }
                helper.setText(R.id.tv_address, item.getAddress());
                // The open time is formatted from the $date value of CReceivedTime. The field is
                // blanked when that value is null, so a recycled row shows no stale time.
                if (item.getCReceivedTime() != null) {
                    helper.setText(R.id.tv_img_type, "开单: " + ToolsUtils.getData(item.getCReceivedTime().get$date()));
                } else {
                    helper.setText(R.id.tv_img_type, "");
                }

                // The send time is hidden first and shown only when deliverType is 1, sendStatus
                // is 1 and sendInfo has a non-empty time string.
                helper.setVisibility(R.id.tv_send_tiime, View.GONE);
                if (deliverType == 1) {
                    if (item.getSendStatus() == 1) {
                        if (item.getSendInfo() != null && !StringUtils.isEmpty(item.getSendInfo().getTime_str())) {
                            helper.setVisibility(R.id.tv_send_tiime, View.VISIBLE);
                            helper.setText(R.id.tv_send_tiime, "送件时间：" + item.getSendInfo().getTime_str());
                        }
                    }
                }
                // The clothes count line is hidden when the count text is empty.
                if (TextUtils.isEmpty(item.getRecordClothesCount())) {
                    helper.setVisibility(R.id.tv_goods_counts, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_goods_counts, View.VISIBLE);
                    helper.setText(R.id.tv_goods_counts, "衣物: " + item.getRecordClothesCount() + "件");
                }

                if (item.getGetCode() == null) {
                    helper.setVisibility(R.id.tv_order_create, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_order_create, View.VISIBLE);
                    helper.setVisibility(R.id.tv_order_create, View.GONE);
                }
                helper.setVisibility(R.id.tv_time, View.GONE);

                helper.setVisibility(R.id.orderSourceText, View.GONE);
                // The source line is shown only for a positive pathFlag, with text from OrderUtils
                // built from the flag and the point name.
                if (item.getPathFlag() > 0) {
                    helper.setVisibility(R.id.orderSourceText, View.VISIBLE);
                    helper.setText(R.id.orderSourceText, "订单来源：" + OrderUtils.getOrderSource(item.getPathFlag(), item.getPointName()));
                }
                LinearLayout ll_guapai = helper.getView(R.id.ll_guapai);
                LinearLayout ll_tiepai = helper.getView(R.id.ll_tiepai);
                LinearLayout ll_baipai = helper.getView(R.id.ll_baipai);
                LinearLayout ll_guadian = helper.getView(R.id.ll_guadian);

                LinearLayout ll_guapai_contain = helper.getView(R.id.ll_guapai_contain);
                LinearLayout ll_tiepai_contain = helper.getView(R.id.ll_tiepai_contain);
                LinearLayout ll_baipai_contain = helper.getView(R.id.ll_baipai_contain);
                LinearLayout ll_guadian_contain = helper.getView(R.id.ll_guadian_contain);
                helper.setVisibility(R.id.tv_desc, View.GONE);
                // The four hanger rows are emptied and their containers hidden before refilling,
                // because a recycled row still holds the previous order's codes.
                ll_guapai.removeAllViews();
                ll_tiepai.removeAllViews();
                ll_baipai.removeAllViews();
                ll_guadian.removeAllViews();
                ll_guapai_contain.setVisibility(View.GONE);
                ll_tiepai_contain.setVisibility(View.GONE);
                ll_baipai_contain.setVisibility(View.GONE);
                ll_guadian_contain.setVisibility(View.GONE);
                // An order with status 16 shows no hanger codes at all, and all four containers
                // stay hidden.
                if (item.getStatus() != 16) {
                    // One flag per hanger type. Once a row gets its "...", later codes of that
                    // type are skipped.
                    boolean guapai = false;
                    boolean baipai = false;
                    boolean tiepai = false;
                    boolean guadian = false;
                    // Clothes are read in list order, so each row shows the first codes of its
                    // type.
                    for (ClothesBean clothesBean : item.getClothes()) {
                        OkLogger.i("clothesBean.getHangerCode()" + clothesBean.getHangerCode());
                        // Each hanger row is capped by its child count, and separators count too:
                        // 7 children is 4 codes with 3 separators. The "..." is added when another
                        // shown code of the row's type follows the full row. Once it is added the
                        // count is 8, so it is never added twice, and the flag stops further codes
                        // in that row.
                        boolean shown = clothesBean.getHangerCode() != null && clothesBean.getStatus() != 13 && clothesBean.getStatus() != 16;
                        if (ll_guapai.getChildCount() == 7 && shown && clothesBean.getHangerType() == 4) {
                            TextView textOmit = new TextView(getContext());
                            textOmit.setText("...");
                            ll_guapai.addView(textOmit);
                            guapai = true;
                        }
                        if (ll_tiepai.getChildCount() == 7 && shown && clothesBean.getHangerType() == 1) {
                            TextView textOmit = new TextView(getContext());
                            textOmit.setText("...");
                            ll_tiepai.addView(textOmit);
                            tiepai = true;
                        }
                        // This row caps at 3 children, which is 2 codes and one separator.
                        if (ll_guadian.getChildCount() == 3 && shown && clothesBean.getHangerType() == 2) {
                            TextView textOmit = new TextView(getContext());
                            textOmit.setText("...");
                            ll_guadian.addView(textOmit);
                            guadian = true;
                        }
                        // This row caps at 5 children, which is 3 codes and two separators.
                        if (ll_baipai.getChildCount() == 5 && shown && clothesBean.getHangerType() == 3) {
                            TextView textOmit = new TextView(getContext());
                            textOmit.setText("...");
                            ll_baipai.addView(textOmit);
                            baipai = true;
                        }
                        // The same test as shown above: a code is drawn only when it exists and
                        // the item's status is neither 13 nor 16.
                        if (clothesBean.getHangerCode() != null && clothesBean.getStatus() != 13 && clothesBean.getStatus() != 16) {
                            String hangerCode = clothesBean.getHangerCode();
                            switch (clothesBean.getHangerType()) {
                                case 4:
                                    if (!guapai) {
                                        View view = createView();
                                        TextView textView = createTextView(hangerCode);
                                        // A container becomes visible only when its first code is
                                        // added, so types without codes stay hidden.
                                        if (ll_guapai_contain.getVisibility() == View.GONE) {
                                            ll_guapai_contain.setVisibility(View.VISIBLE);
                                        }
                                        setHangerCode(ll_guapai, view, textView);
                                    }
                                    break;
                                case 2:
                                    if (!guadian) {
                                        View view = createView();
                                        // The region goes in front of the code with two spaces, so
                                        // region "B" with code "12" gives "B  12".
                                        hangerCode = clothesBean.getRegion() + "  " + hangerCode;
                                        TextView textView = createTextView(hangerCode);
                                        if (ll_guadian_contain.getVisibility() == View.GONE) {
                                            ll_guadian_contain.setVisibility(View.VISIBLE);
                                        }
                                        setHangerCode(ll_guadian, view, textView);
                                    }
                                    break;
                                case 1:
                                    if (!tiepai) {
                                        View view = createView();
                                        TextView textView = createTextView(hangerCode);
                                        if (ll_tiepai_contain.getVisibility() == View.GONE) {
                                            ll_tiepai_contain.setVisibility(View.VISIBLE);
                                        }
                                        setHangerCode(ll_tiepai, view, textView);
                                    }
                                    break;
                                case 3:
                                    if (!baipai) {
                                        View view = createView();
                                        // This keeps the first three characters and rewrites the
                                        // tail as two spaces, the fourth character, a dash, then
                                        // the rest. For example "1234567" becomes "123  4-567".
                                        // Codes shorter than 4 characters are left as they are.
                                        if (hangerCode.length() >= 4) {
                                            hangerCode = hangerCode.substring(0, 3) + "  " + hangerCode.substring(3, 4) + "-" + hangerCode.substring(4);
                                        }
                                        SpannableString spannableString = new SpannableString(hangerCode);
                                        // The span starts at the length of the order's get code,
                                        // and is skipped when that code is null. Its length must not
                                        // exceed the reformatted text, or setSpan throws.
                                        // Everything after that point is drawn at 83% size.
                                        if (item.getGetCode() != null) {
                                            spannableString.setSpan(new RelativeSizeSpan(0.83f), item.getGetCode().length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                        // createTextView sets plain text first, and that text is
                                        // then replaced by the spannable, which makes the size
                                        // span take effect.
                                        TextView textView = createTextView(hangerCode);
                                        textView.setText(spannableString);
                                        if (ll_baipai_contain.getVisibility() == View.GONE) {
                                            ll_baipai_contain.setVisibility(View.VISIBLE);
                                        }
                                        setHangerCode(ll_baipai, view, textView);
                                    }
                                    break;
                                default:
                                    break;
                            }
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

                // The copy button puts name, phone and address into the clipboard in a fixed
                // template. It then shows that text through ToolsUtils.show for 1500 ms.
                helper.setVisibility(R.id.copyText, View.VISIBLE);
                helper.setOnClickListener(R.id.copyText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String content = "姓名：" + item.getContact() + " 电话：" + item.getPhone() + "\n地址：" + item.getAddress();
                        ClipData mClipData = ClipData.newPlainText("xyj ClipData", content);
                        mClipboardManager.setPrimaryClip(mClipData);
                        ToolsUtils.show(getContext(), "复制内容如下：", content, 1500, null);
                    }
                });
            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
                // Taps at or past the end of orderList are ignored. With 3 orders, position 3
                // opens nothing.
                if (posi > orderList.size() - 1) {
                    return;
                }
                Intent intent = new Intent(getActivity(), OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", true);
                // The detail screen gets the order's $oid and the showShopValue flag.
                intent.putExtra("orderId", orderList.get(posi).get_id().get$oid());
                startActivity(intent);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // The list view gets the refresh layout together with the load-more listener.
        mListView.setOnMoreListViewListener(this, refreshLayout);
    }

    /**
     * Builds the filter dialog once and wires every control. The dialog is shown before its views
     * are looked up, so the lookups run on a dialog that has already been created.
     */
    private void showTimeSelectDialog() {
        this.deliveryTimeSelectDialog = new DeliveryTimeSelectDialog(getActivity(), R.style.dialog_setting);
        deliveryTimeSelectDialog.show();
        Button beforeTimeBtn = deliveryTimeSelectDialog.findViewById(R.id.beforeTimeBtn);
        Button todayTimeBtn = deliveryTimeSelectDialog.findViewById(R.id.todayTimeBtn);
        Button afterTimeBtn = deliveryTimeSelectDialog.findViewById(R.id.afterTimeBtn);
        ClearEditText et_name = deliveryTimeSelectDialog.findViewById(R.id.et_name);
        ClearEditText et_color = deliveryTimeSelectDialog.findViewById(R.id.et_color);
        Button btn_cancle = deliveryTimeSelectDialog.findViewById(R.id.btn_cancle);
        Button btn_ok = deliveryTimeSelectDialog.findViewById(R.id.btn_ok);


        final TextView tv_order_source = deliveryTimeSelectDialog.findViewById(R.id.tv_order_source);
        // The order-source and clothes-status rows are always visible, while the point row depends
        // on the loaded point list.
        deliveryTimeSelectDialog.findViewById(R.id.orderSourceLayout).setVisibility(View.VISIBLE);

        final TextView tv_clothes_status = deliveryTimeSelectDialog.findViewById(R.id.tv_clothes_status);
        deliveryTimeSelectDialog.findViewById(R.id.clothesStatusLayout).setVisibility(View.VISIBLE);

        // This is checked when the dialog is first built, and again on each later open. It shows
        // the point row only if the point list has loaded by then.
        if (pointListBeanData != null && pointListBeanData.size() > 0) {
            deliveryTimeSelectDialog.findViewById(R.id.merchantPointLayout).setVisibility(View.VISIBLE);
        }

        TextView tvMerchantPoint = deliveryTimeSelectDialog.findViewById(R.id.tvMerchantPoint);


        // Clears every filter field and its visible input, but does not dismiss or refresh. The
        // list keeps its old results until OK or a time button is pressed.
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空全部选中项
                startTime = "";
                endTime = "";
                clotheName = "";
                color = "";
                et_name.setText("");
                et_color.setText("");

                orderSourceValueBean = null;
                tv_order_source.setText("");

                clothesStatusValueBean = null;
                tv_clothes_status.setText("");

                merchantPointValueBean = null;
                tvMerchantPoint.setText("");
            }
        });
        // Reads name and color from the inputs, closes the dialog and reloads from page 1. Any
        // time range chosen earlier stays in effect.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clotheName = et_name.getText().toString().trim();
                color = et_color.getText().toString().trim();
                deliveryTimeSelectDialog.dismiss();
                onRefresh();
            }
        });

        tv_order_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // determine receives an index into this list, so the order of entries decides
                // which source id gets picked. The "-1" entry leaves pathFlag out of the request.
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

        tv_clothes_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each id is a comma-separated status list that is sent as-is. Picking "-1" falls
                // back to the default status set in requestPublic.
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
                    public void determine(Dialog dialog, int id) {
                        dialog.dismiss();
                        clothesStatusValueBean = valueBeans.get(id);
                        tv_clothes_status.setText(clothesStatusValueBean.getName());
                    }
                });
            }
        });

        tvMerchantPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<ValueBean> valueBeans = new ArrayList<>();
                // Points with empty names are skipped, so the index in determine refers to this
                // filtered list, not to pointListBeanData.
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

        // The time range runs from a fixed early start up to 00:00 today. Like OK, it also reads
        // name and color, then closes the dialog and reloads.
        beforeTimeBtn.setOnClickListener((view) -> {
            long time = System.currentTimeMillis();
            String tadayYMD = ToolsUtils.getDataYMD(time);
            startTime = "2022-01-01 00:00";
            endTime = tadayYMD + " 00:00";
            clotheName = et_name.getText().toString().trim();
            color = et_color.getText().toString().trim();
            deliveryTimeSelectDialog.dismiss();
            onRefresh();
        });
        todayTimeBtn.setOnClickListener((view) -> {
            long time = System.currentTimeMillis();
            String tadayYMD = ToolsUtils.getDataYMD(time);
            // Tomorrow is now plus 86,400,000 ms, which fits in an int. The resulting range runs
            // from 00:00 today to 00:00 tomorrow.
            String tomorrow = ToolsUtils.getDataYMD(time + 24 * 60 * 60 * 1000);
            startTime = tadayYMD + " 00:00";
            endTime = tomorrow + " 00:00";
            clotheName = et_name.getText().toString().trim();
            color = et_color.getText().toString().trim();
            deliveryTimeSelectDialog.dismiss();
            onRefresh();
        });
        // The time range runs from 00:00 tomorrow to a fixed far-future end.
        afterTimeBtn.setOnClickListener(v -> {
            long time = System.currentTimeMillis();
            String tomorrow = ToolsUtils.getDataYMD(time + 24 * 60 * 60 * 1000);
            startTime = tomorrow + " 00:00";
            endTime = "2099-01-01 23:59";
            clotheName = et_name.getText().toString().trim();
            color = et_color.getText().toString().trim();
            deliveryTimeSelectDialog.dismiss();
            onRefresh();
        });
    }

    /**
     * Puts a separator before every code except the first, so a row with n codes has 2n−1
     * children: one code gives 1, two give 3, four give 7. The caps in convert rely on this count.
     */
    private void setHangerCode(LinearLayout ll, View view, TextView textView) {
        if (ll.getChildCount() >= 1) {
            ll.addView(view);
        }
        ll.addView(textView);
    }

    /**
     * Creates a centred code label at 17sp in the title color, with 8dp margins on the left and
     * right.
     */
    private TextView createTextView(String hangerCode) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DisplayUtils.dip2px(getContext(), 8), 0, DisplayUtils.dip2px(getContext(), 8), 0);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(getResources().getColor(R.color.color_title));
        textView.setTextSize(17);
        textView.setText(hangerCode);
        return textView;
    }

    /**
     * Creates the 1dp-wide, full-height divider that goes between codes.
     */
    private View createView() {
        View view = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 1), ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(getResources().getColor(R.color.view_bg));
        return view;
    }

    /**
     * On first visibility, shows the spinner, loads page 1 and fetches the point list. This is the
     * only place the point list is requested.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        refreshLayout.setRefreshing(true);
        onRefresh();

        merchantPointListUsingGET();
    }

    /**
     * Hands the tab layout, the phone and the deliver type to setmTabLayout on a new instance.
     */
    public static Fragment newInstance(TabLayout mTabLayout, String phone, int deliverType) {
        SendClothesFragment fragment = new SendClothesFragment();
        fragment.setmTabLayout(mTabLayout, phone, deliverType);
        return fragment;
    }

    /**
     * Appends a page and advances pageIndex. It then passes the new page index and the number of
     * orders received to the list view.
     */
    private void updateUi(List<OrdersBean> ordersBeen) {
        pageIndex++;
        orderList.addAll(ordersBeen);
        commonAdapter.notifyDataSetChanged();
        mListView.loadMore(pageIndex, ordersBeen.size());
        OkLogger.i("-->加载结束");
        // isSearch is the in-flight guard for searches, and it is cleared here, after a page
        // arrives, or in onError. Text typed while a request was running sits in search. That
        // text is replayed once as a fresh refresh, so the list ends up matching the latest input.
        isSearch = false;
        if (search != null) {
            searchContext = search;
            search = null;
            onRefresh();
            OkLogger.i("-->在加载--》");
        }
    }

    @Override
    public void onLoadMoreList() {//加载
        // Tagging the request with this fragment lets onRefresh cancel it. Page and deliverType
        // are set here, requestPublic adds the filters, and the shared jsonCallback handles the
        // result.
        Request request = OkGo.post("https://api.laundry.example/xyjacc/soa/appApi/getOrderListByStatus").tag(this);
        request.params("pageIndex", pageIndex);
        request.params("deliverType", deliverType);
        requestPublic(request);
        request.execute(jsonCallback);
    }

    private void merchantPointListUsingGET() {

        // Fetches up to 1000 points in one page. With OkGo's IF_NONE_CACHE_REQUEST mode, a stored
        // response under this cache key is used when one exists, and the network is used only
        // otherwise.
        GetRequest request = OkGo.get("https://gw.laundry.example/xyj-merchant/xyjacc/soa/admin/merchantPoint/MerchantPointList")
                .tag(this)
                .params("pageIndex", 1)
                .params("pageSize", 1000)
                .cacheKey("https://gw.laundry.example/xyj-merchant/xyjacc/soa/admin/merchantPoint/MerchantPointList")
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST);

        request.execute(new JsonCallback<LzyResponse2<PointListBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse2<PointListBean>> response) {
                // A network result or a cached result both fill the point list that the filter
                // dialog reads.
                pointListBeanData = response.body().getData();
            }

            @Override
            public void onCacheSuccess(com.lzy.okgo.model.Response<LzyResponse2<PointListBean>> response) {
                super.onCacheSuccess(response);
                pointListBeanData = response.body().getData();
                OkLogger.i("pointListBeanData==" + pointListBeanData);
            }

            @Override
            public void onError(Response<LzyResponse2<PointListBean>> response) {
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
        // Only type 0 marks the list as stale. The reload waits for onResume, so the fragment does
        // not reload while it is in the background.
        if (event.getType() == 0) {
            //刷新订单列表
            isEventBusList = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one event causes one reload.
        if (isEventBusList) {
            //刷新订单列表
            isEventBusList = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public synchronized void onRefresh() {//下拉 刷新
        // Cancelling first stops a response from an older page from arriving after the reset and
        // being appended to the new list.
        OkGo.getInstance().cancelTag(this);
        pageIndex = 1;
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }

    /**
     * Shared by every list request. pageIndex decides whether a page replaces the list or is
     * appended to it.
     */
    JsonCallback jsonCallback = new JsonCallback<LzyResponse<OrderListBean>>() {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<OrderListBean>> response) {
            FragmentActivity activity = getActivity();
            // Results that arrive after the host activity is gone or finishing are dropped.
            // isDestroyed needs API 17, which is why the version check comes first.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }

            // Page 1 replaces the list, so the data, the list view state and the adapter are all
            // reset before the new orders are appended.
            if (pageIndex == 1) {
                orderList.clear();
                mListView.clearAll();
                commonAdapter.notifyDataSetInvalidated();
            }
            OrderListBean dataBean = response.body().getData();
            updateUi(dataBean.getOrders());
        }

        @Override
        public void onError(Response<LzyResponse<OrderListBean>> response) {
            super.onError(response);
            // Clears the in-flight guard so a new search can start. pageIndex is unchanged, so the
            // next load asks for the same page again.
            isSearch = false;
        }

        @Override
        public synchronized void onFinish() {
            super.onFinish();
            // Runs after both success and error, so the spinner always stops.
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Turns the shared filter fields into params. pathFlag is sent only for a source other than
     * "-1", pointId whenever a point is chosen, and cpo when the search text is non-empty.
     */
    private void requestPublic(Request request) {
        if (orderSourceValueBean != null && !orderSourceValueBean.getId().equals("-1")) {
            request.params("pathFlag", orderSourceValueBean.getId());
        }
        if (merchantPointValueBean != null) {
            request.params("pointId", merchantPointValueBean.getId());
        }
        //搜索的条件不一样 如果有搜索内容，带上用户名或者电话用Cpo
        if (searchContext != null && searchContext.length() > 0) {
            request.params("cpo", searchContext);
        }
        // Without a status choice, or with "-1", the status defaults to "4,10,11,12,13". A chosen
        // id such as "10,11" is sent unchanged.
        if (clothesStatusValueBean != null) {
            if (!clothesStatusValueBean.getId().equals("-1")) {
                request.params("status", clothesStatusValueBean.getId());
            } else {
                request.params("status", "4,10,11,12,13");
            }
        } else {
            request.params("status", "4,10,11,12,13");
        }
        // These four are always sent, as empty strings when unset, which is also their state after
        // the dialog's cancel button.
        request.params("color", color).params("clotheName", clotheName)
                .params("sendStartTime", startTime)
                .params("sendEndTime", endTime);
    }

}
