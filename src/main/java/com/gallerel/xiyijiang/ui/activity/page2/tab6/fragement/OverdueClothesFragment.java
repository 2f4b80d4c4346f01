/*
 * Shows a paged, searchable list of overdue orders from the server and lets the shop send one bulk
 * overdue notice. onRefresh resets pageIndex to 1, cancels this fragment's tagged requests and
 * calls onLoadMoreList, which posts the search text, filter fields and page number. jsonCallback
 * handles the reply: on page 1 it clears the list and refreshes the totals and the notice button,
 * then updateUi appends the page and advances pageIndex. Keyboard, button and text-watcher
 * searches all pass the isSearch gate before refreshing. The notice button checks the message
 * balance in getMsgBalance and sends the notice only when the count is at least 1.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab6.fragement;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.google.android.material.tabs.TabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MessageBean;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.SendNoticeBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.MyTextWatcher;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.MsgBalanceActivity;
import com.gallerel.xiyijiang.utils.DateYMDUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.TimeSelectDialog;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.CalendarDatePickerDialog;
import com.gallerel.xiyijiang.widget.dialog.NoticeResultDialog;
import com.gallerel.xiyijiang.widget.dialog.OverdueNoticeMsgNewDialog;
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
 * Serves as both the pull-to-refresh listener and the load-more listener of the list. Both
 * gestures therefore end in onRefresh or onLoadMoreList and share pageIndex and the filter fields.
 */
public class OverdueClothesFragment extends BaseFragment implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the order rows: it gets the adapter, the item clicks and the load-more listener, and
     * is cleared with clearAll whenever a first page arrives.
     */
    private EmptyLayout mListView;
    private EditText mEditSearch;

    /**
     * Built over the same orderList instance, so clearing or appending to orderList and then
     * notifying the adapter is enough to redraw the rows.
     */
    private CommonAdapter commonAdapter;
    private List<OrdersBean> orderList;
    /**
     * Next page to request. onRefresh sets it to 1 and each delivered page adds 1, so after the
     * first page arrives it is 2 and the next load asks for page 2.
     */
    private int pageIndex = 1; // 分页数
    private TabLayout mTabLayout;
    /**
     * Order count taken only from a first-page reply. It feeds tv_statistics and the notice dialog
     * text, and decides whether the notice button is enabled.
     */
    private int total;
    private String phone;
    /**
     * Current search text, seeded from the phone passed to newInstance and then updated by the
     * text watcher on every change; it is sent as cpo only when not empty.
     */
    private String searchContext;
    /**
     * Blocks a second search-triggered refresh while one is running. It is set true just before
     * onRefresh and cleared again in updateUi and in onFinish.
     */
    private boolean isSearch;
    /**
     * The filter fields start empty and are sent on every page request, including later pages.
     * Paging therefore keeps the same filters until the time dialog changes or cancels them.
     */
    private String color = "";
    private String clotheName = "";
    private String startTime = "";
    private String endTime = "";
    /**
     * Clothes count from the same first-page reply as total; it is shown next to total in the
     * statistics text and the notice dialog.
     */
    private int clothsCount;
    /**
     * Read once from SPUtils under "isUniversal" (default 0). The values 1 and 2 keep the notice
     * button disabled even when there are overdue orders.
     */
    private int universal;
    /**
     * Set by an UpDataListEvent of type 0 and consumed in onResume, so one event causes at most
     * one reload.
     */
    private boolean isEventBusList;
    private TextView tv_statistics;

    /**
     * Called by newInstance before the view exists, so the phone becomes both searchContext and
     * the text initView puts in the search box.
     */
    public void setmTabLayout(TabLayout mTabLayout, String phone) {
        this.mTabLayout = mTabLayout;
        searchContext = phone;
    }

    /**
     * Created on the first tap of the filter row and reused on later taps, so its radio, date and
     * text values survive between openings.
     */
    TimeSelectDialog timeSelectDialog;
    /**
     * Last checked radio id, used to ignore a repeated callback for the same button and the -1
     * callback that clearCheck produces.
     */
    int lastCheckId = 0;
    private TextView tv_start;
    private TextView tv_end;
    /**
     * Replaced with a new instance on each tap of a date field, for both the start and the end
     * picker.
     */
    private CalendarDatePickerDialog calendarDatePickerDialog;
    private OverdueNoticeMsgNewDialog overdueNoticeMsgNewDialog;
    private NoticeResultDialog noticeResultDialog;
    private TextView btn_overdue;

    /**
     * Layout that holds the search box, the statistics text, the notice button and the refreshable
     * list.
     */
    @Override
    public int onCreateResource() {
        return R.layout.common_search_overdue_listview;
    }

    /**
     * Wires every view and listener once per view creation; onFragmentFirstVisible then triggers
     * the first load.
     */
    @Override
    public void initView(View view) {
        // Registered here and unregistered in onDestroy; the pair must stay together or events
        // reach a destroyed fragment.
        EventBus.getDefault().register(this);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        this.mListView = (EmptyLayout) view.findViewById(R.id.lv_order);
        orderList = new ArrayList<>();
        tv_statistics = (TextView) view.findViewById(R.id.tv_statistics);
        btn_overdue = (TextView) view.findViewById(R.id.btn_overdue);
        LinearLayout ll_select = (LinearLayout) view.findViewById(R.id.ll_select);
        // The filter row is hidden here, yet its click handler is still attached and opens the
        // time dialog if the row is shown.
        ll_select.setVisibility(View.GONE);
        ll_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap builds and shows the dialog; later taps only show the existing
                // one.
                if (timeSelectDialog == null) {
                    showTimeSelectDialog();
                } else {
                    timeSelectDialog.show();
                }
            }
        });
        /*一键通知按钮*/
        btn_overdue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeated taps, as judged by isFastClick, are dropped so that only one
                // dialog flow starts.
                if (isFastClick()) {
                    return;
                }
                try {
                    // The dialog is built once, but its OK listener is set again on each tap; the
                    // listener reads fields at the moment it fires.
                    if (overdueNoticeMsgNewDialog == null) {
                        overdueNoticeMsgNewDialog = new OverdueNoticeMsgNewDialog(getActivity(), R.style.myDialogTheme);
                    }
                    overdueNoticeMsgNewDialog.setOnResultOkClickListener(new OverdueNoticeMsgNewDialog.OnResultOkClickListener() {
                        @Override
                        public void sureButton() {
                            // The balance check runs before the dialog closes; the actual send
                            // happens only from that check's success callback.
                            getMsgBalance();
                            overdueNoticeMsgNewDialog.dismiss();
                        }
                    });
                    overdueNoticeMsgNewDialog.show();
                    // The message uses total and clothsCount as stored by the latest first-page
                    // reply, so it matches the statistics line.
                    overdueNoticeMsgNewDialog.setMessage("当前有+" + total + "个订单，超过" + clothsCount + "件衣物，逾期未取");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.mEditSearch = (EditText) view.findViewById(R.id.edit_search);//输入内容
        this.mEditSearch.setHint("姓名/手机号/订单号");
        // Shows the phone given to newInstance, which is also the starting searchContext.
        this.mEditSearch.setText(searchContext);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the IME search action is handled, and only when no search is running and
                // the text is not empty. Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!isSearch) {
                        if (!TextUtils.isEmpty(searchContext)) {
                            hideSoftInput();
                            isSearch = true;
                            onRefresh();
                        }
                    }
                }
                return false;
            }
        });
        // Every change updates searchContext, even while a search is running, so the next refresh
        // sends the latest text.
        mEditSearch.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
            @Override
            public void load(String ed) {
                searchContext = ed;
                // An automatic search fires only at exactly 4 or 11 characters. For example,
                // typing "1234" refreshes at the fourth character, the fifth does not, and the
                // next one fires at the eleventh.
                if (!isSearch && !TextUtils.isEmpty(ed) && (ed.length() == 11 || ed.length() == 4)) {
                    OkLogger.i("-->可进入--》");
                    isSearch = true;
                    onRefresh();
                } else {
                    OkLogger.i("-->正在加载--》");
                }
            }
        }, refreshLayout));
        View searchTextBtn = view.findViewById(R.id.searchTextBtn);//搜索
        searchTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fast repeated taps are dropped, and the same gate and empty-text check as the
                // keyboard action apply.
                if (isFastClick()) {
                    return;
                }

                if (!isSearch) {
                    if (!TextUtils.isEmpty(searchContext)) {
                        hideSoftInput();
                        isSearch = true;
                        onRefresh();
                    }
                }
            }
        });

        // Rows are recycled, so convert sets every view it touches in both branches; otherwise
        // values from a previous order would remain visible on the reused row.
        commonAdapter = new CommonAdapter<OrdersBean>(getContext(), orderList, R.layout.item_list_common_delivery) {
            @Override
            public void convert(ViewHolder helper, OrdersBean item) {
                helper.setText(R.id.tv_orderid, "订单编号: " + item.getOrderNo());
                // The overdue-days suffix appears only for a positive overTime; zero or a negative
                // value clears the text.
                if (item.getOverTime() > 0) {
                    helper.setText(R.id.overdueDataText, "(逾期" + item.getOverTime() + "天)");
                } else {
                    helper.setText(R.id.overdueDataText, "");
                }
                // Any payFlag other than 1 shows the unpaid label; 1 hides it.
                if (item.getPayFlag() != 1) {
                    helper.setVisibility(R.id.tv_pay, View.VISIBLE);
                    helper.setBackground(R.id.tv_pay, R.drawable.shape_getcode_btn_yellow_normal);
                    helper.setText(R.id.tv_pay, "未支付");
                } else {
                    helper.setVisibility(R.id.tv_pay, View.GONE);
                }

                // When no mode is found the label is INVISIBLE rather than GONE, so it still takes
                // its space and the row layout does not shift.
                OrderType.Mode mode = OrderType.getCellClothesMode(item.getStatus());
                if (mode != null) {
                    helper.setVisibility(R.id.tv_type, View.VISIBLE);
                    helper.setText(R.id.tv_type, mode.name);
                    helper.setBackground(R.id.tv_type, mode.background);
                } else {
                    helper.setVisibility(R.id.tv_type, View.INVISIBLE);
                }

                List<ClothesBean> clothes = item.getClothes();

                // A non-empty contact is shown in parentheses after the phone; a null or empty
                // contact shows the phone alone.
                String contract = item.getContact();
                if (contract != null && contract.length() > 0) {
                    helper.setText(R.id.tv_phone, "手机: " + item.getPhone() + "(" + contract + ")");
                } else {
                    helper.setText(R.id.tv_phone, "手机: " + item.getPhone());
                }
                helper.setVisibility(R.id.address_layout, View.VISIBLE);
                // The address block is hidden for a null or empty address and shown otherwise.
                if (item.getAddress() == null || item.getAddress().length() == 0) {
                    helper.setVisibility(R.id.address_layout, View.GONE);
                } else {
                    helper.setVisibility(R.id.address_layout, View.VISIBLE);
                }
                helper.setText(R.id.tv_address, item.getAddress());

                // The order-open time is shown only when getCReceivedTime is present; otherwise
                // the text is cleared.
                if (item.getCReceivedTime() != null) {
                    helper.setText(R.id.tv_img_type, "开单: " + ToolsUtils.getData(item.getCReceivedTime().get$date()));
                } else {
                    helper.setText(R.id.tv_img_type, "");
                }
                if (clothes == null || clothes.size() == 0) {
                    helper.setVisibility(R.id.tv_goods_counts, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_goods_counts, View.VISIBLE);
                    helper.setText(R.id.tv_goods_counts, "衣物: " + clothes.size() + "件");
                }
                if (item.getGetCode() == null) {
                    helper.setVisibility(R.id.tv_order_create, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_order_create, View.VISIBLE);
                    helper.setVisibility(R.id.tv_order_create, View.GONE);
                }

                helper.setVisibility(R.id.tv_time, View.GONE);

                // This check runs after the clothes-list check and sets the same view, so the
                // recorded count is what the row finally shows; an empty value hides it.
                if (TextUtils.isEmpty(item.getRecordClothesCount())) {
                    helper.setVisibility(R.id.tv_goods_counts, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_goods_counts, View.VISIBLE);
                    helper.setText(R.id.tv_goods_counts, "衣物: " + item.getRecordClothesCount() + "件");
                }

                // Each type has a row (ll_*) that holds the code views and a wrapper (*_contain)
                // that stays hidden until a code of that type is added.
                LinearLayout ll_guapai = (LinearLayout) helper.getView(R.id.ll_guapai);
                LinearLayout ll_tiepai = (LinearLayout) helper.getView(R.id.ll_tiepai);
                LinearLayout ll_baipai = (LinearLayout) helper.getView(R.id.ll_baipai);
                LinearLayout ll_guadian = (LinearLayout) helper.getView(R.id.ll_guadian);
                LinearLayout ll_guapai_contain = (LinearLayout) helper.getView(R.id.ll_guapai_contain);
                LinearLayout ll_tiepai_contain = (LinearLayout) helper.getView(R.id.ll_tiepai_contain);
                LinearLayout ll_baipai_contain = (LinearLayout) helper.getView(R.id.ll_baipai_contain);
                LinearLayout ll_guadian_contain = (LinearLayout) helper.getView(R.id.ll_guadian_contain);

                helper.setVisibility(R.id.tv_desc, View.GONE);
                boolean guapai = false;
                boolean tiepai = false;
                boolean baipai = false;
                boolean guadian = false;
                // Clears the codes left by the previous order on this recycled row and hides all
                // four groups before refilling them.
                ll_guapai.removeAllViews();
                ll_tiepai.removeAllViews();
                ll_baipai.removeAllViews();
                ll_guadian.removeAllViews();
                ll_guapai_contain.setVisibility(View.GONE);
                ll_tiepai_contain.setVisibility(View.GONE);
                ll_baipai_contain.setVisibility(View.GONE);
                ll_guadian_contain.setVisibility(View.GONE);

                // For an order with status 16, every code group stays hidden and the clothes are
                // not examined.
                if (item.getStatus() == 16) {
                    helper.setVisibility(R.id.view_line, View.GONE);
                    ll_guapai_contain.setVisibility(View.GONE);
                    ll_tiepai_contain.setVisibility(View.GONE);
                    ll_baipai_contain.setVisibility(View.GONE);
                    ll_guadian_contain.setVisibility(View.GONE);
                } else if (clothes != null) {
                    for (ClothesBean clothesBean : clothes) {
                        OkLogger.i("clothesBean.getHangerCode()" + clothesBean.getHangerCode());
                        // Children count separators too: n codes take 2n-1 children, so 7 children
                        // means 4 codes are shown. When another shown code of that type follows, a
                        // "..." is added and the flag stops further codes. The count then becomes
                        // 8, so the check never fires twice.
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
                        if (ll_guadian.getChildCount() == 3 && shown && clothesBean.getHangerType() == 2) {
                            TextView textOmit = new TextView(getContext());
                            textOmit.setText("...");
                            ll_guadian.addView(textOmit);
                            guadian = true;
                        }
                        if (ll_baipai.getChildCount() == 5 && shown && clothesBean.getHangerType() == 3) {
                            TextView textOmit = new TextView(getContext());
                            textOmit.setText("...");
                            ll_baipai.addView(textOmit);
                            baipai = true;
                        }
                        // Clothes without a hanger code or with status 13 or 16 add nothing; the
                        // divider is still hidden for them.
                        if (clothesBean.getHangerCode() == null || clothesBean.getStatus() == 13 || clothesBean.getStatus() == 16) {
                            helper.setVisibility(R.id.view_line, View.GONE);
                            continue;
                        }
                        String hangerCode = clothesBean.getHangerCode();
                        int type = clothesBean.getHangerType();
                        // Only hanger types 1 to 4 add a code; any other type is skipped without
                        // an error.
                        switch (type) {
                            case 1: {// 贴牌
                                // After "..." has been added for this type, the flag stops any
                                // more codes from being appended to the row.
                                if (!tiepai) {
                                    View view = createView();
                                    TextView textView = createTextView(hangerCode);
                                    if (ll_tiepai_contain.getVisibility() == View.GONE) {
                                        ll_tiepai_contain.setVisibility(View.VISIBLE);
                                    }
                                    setHangerCode(ll_tiepai, view, textView);
                                }

                                break;
                            }
                            case 2: {// 挂点
                                if (!guadian) {
                                    View view = createView();
                                    // A type 2 code is shown after its region, separated by two
                                    // spaces.
                                    hangerCode = clothesBean.getRegion() + "  " + hangerCode;
                                    TextView textView = createTextView(hangerCode);
                                    if (ll_guadian_contain.getVisibility() == View.GONE) {
                                        ll_guadian_contain.setVisibility(View.VISIBLE);
                                    }
                                    setHangerCode(ll_guadian, view, textView);
                                }

                                break;
                            }
                            case 3: {// 摆牌
                                if (!baipai) {
                                    View view = createView();
                                    // Splits the code after its third character. For example,
                                    // "ABC1234" becomes "ABC  1-234". Codes shorter than 4
                                    // characters are left as they are.
                                    if (hangerCode.length() >= 4) {
                                        hangerCode = hangerCode.substring(0, 3) + "  " + hangerCode.substring(3, 4) + "-" + hangerCode.substring(4);
                                    }
                                    SpannableString spanText = new SpannableString(hangerCode);
                                    // The smaller size starts where the inserted spaces split the
                                    // formatted code; a code too short to split keeps one size.
                                    if (hangerCode.contains("  ")) {
                                        spanText.setSpan(new RelativeSizeSpan(0.83f), hangerCode.indexOf("  "), spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                    // The plain text set here is replaced at once by the spanned
                                    // text, which keeps the smaller tail.
                                    TextView textView = createTextView(hangerCode);
                                    textView.setText(spanText);
                                    if (ll_baipai_contain.getVisibility() == View.GONE) {
                                        ll_baipai_contain.setVisibility(View.VISIBLE);
                                    }
                                    setHangerCode(ll_baipai, view, textView);
                                }

                                break;
                            }
                            case 4: {// 挂牌
                                if (!guapai) {
                                    View view = createView();
                                    TextView textView = createTextView(hangerCode);
                                    if (ll_guapai_contain.getVisibility() == View.GONE) {
                                        ll_guapai_contain.setVisibility(View.VISIBLE);
                                    }
                                    setHangerCode(ll_guapai, view, textView);
                                }
                                break;
                            }
                        }
                        // The divider is hidden after each clothes item that is handled.
                        helper.setVisibility(R.id.view_line, View.GONE);
                    }
                }
            }
        };

        mListView.setAdapter(commonAdapter);
        // Opens the order detail screen for the tapped row, passing its object id and the
        // showShopValue flag.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A position at or beyond orderList.size() is ignored, so only rows backed by an
                // order open the detail screen.
                if (position > orderList.size() - 1) {
                    return;
                }

                Intent intent = new Intent(getActivity(), OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", true);
                intent.putExtra("orderId", orderList.get(position).get_id().get$oid());
                startActivity(intent);
            }
        });

        // Both listeners are registered on the same refreshLayout, so pulling down and reaching
        // the end of the list share its spinner.
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        mListView.setOnMoreListViewListener(this, refreshLayout);

        // Read only here, so a later change to the stored value takes effect only after the view
        // is created again.
        universal = (int) SPUtils.get(getActivity(), "isUniversal", 0);
    }

    /**
     * A separator goes before every code except the first, so n codes take 2n-1 children. This is
     * what the 7, 3 and 5 checks in convert count: 4 codes for types 4 and 1, 2 for type 2 and 3
     * for type 3.
     */
    private void setHangerCode(LinearLayout ll, View view, TextView textView) {
        if (ll.getChildCount() >= 1) {
            ll.addView(view);
        }
        ll.addView(textView);
    }

    /**
     * Builds one centred code label with 8dp side margins and text size 17 (scaled pixels, as
     * setTextSize(float) uses).
     */
    private TextView createTextView(String hangerCode) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DisplayUtils.dip2px(getContext(), 8), 0, DisplayUtils.dip2px(getContext(), 8), 0);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(getResources().getColor(R.color.color_title));
        textView.setTextSize(17);
        textView.setText(hangerCode);
        return textView;
    }

    /**
     * 时间 搜索框
     */
    private void showTimeSelectDialog() {
        // Each preset radio button sets a whole-day range, closes the dialog and refreshes at
        // once. The custom option only reveals the date fields, whose values btn_ok then submits.
        timeSelectDialog = new TimeSelectDialog(getActivity(), R.style.dialog_setting);
        timeSelectDialog.show();
        final LinearLayout timeLayout = (LinearLayout) timeSelectDialog.findViewById(R.id.timeLayout);
        RadioGroup timeRadioGroup = (RadioGroup) timeSelectDialog.findViewById(R.id.timeRadioGroup);
        tv_start = (TextView) timeSelectDialog.findViewById(R.id.tv_start);
        tv_end = (TextView) timeSelectDialog.findViewById(R.id.tv_end);
        ClearEditText et_name = (ClearEditText) timeSelectDialog.findViewById(R.id.et_name);
        ClearEditText et_color = (ClearEditText) timeSelectDialog.findViewById(R.id.et_color);
        Button btn_cancle = (Button) timeSelectDialog.findViewById(R.id.btn_cancle);
        Button btn_ok = (Button) timeSelectDialog.findViewById(R.id.btn_ok);
        timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A repeat of the last id, or -1 from clearCheck, resets lastCheckId and does
                // nothing else, so clearing the group never triggers a load.
                if (lastCheckId == checkedId || checkedId == -1) {
                    lastCheckId = 0;
                    return;
                }
                lastCheckId = checkedId;
                timeLayout.setVisibility(View.GONE);
                // Name and colour are read when a preset fires, so text typed before choosing a
                // preset is sent with it.
                clotheName = et_name.getText().toString().trim();
                color = et_color.getText().toString().trim();
                if (checkedId == R.id.day3RadioBtn) {
                    // Index 1 of the helper's list becomes the start and index 0 the end, padded
                    // to the first and last second of their days.
                    List<String> startEndList = DateYMDUtils.getStartEndYMD(-3);
                    startTime = startEndList.get(1) + " 00:00:00";
                    endTime = startEndList.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();
                } else if (checkedId == R.id.day7RadioBtn) {
                    List<String> startEndList = DateYMDUtils.getStartEndYMD(-7);
                    startTime = startEndList.get(1) + " 00:00:00";
                    endTime = startEndList.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();
                } else if (checkedId == R.id.day30RadioBtn) {
                    List<String> startEndList = DateYMDUtils.getStartEndYMD(-30);
                    startTime = startEndList.get(1) + " 00:00:00";
                    endTime = startEndList.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();
                } else if (checkedId == R.id.day90RadioBtn) {
                    List<String> startEndList = DateYMDUtils.getStartEndYMD(-90);
                    startTime = startEndList.get(1) + " 00:00:00";
                    endTime = startEndList.get(0) + " 23:59:59";
                    timeSelectDialog.dismiss();
                    onRefresh();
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

        // Cancel clears every filter and resets the dialog's controls but does not refresh, so the
        // list keeps its current results until the next load.
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTime = "";
                endTime = "";
                clotheName = "";
                color = "";
                tv_start.setText("请输入开始时间");
                tv_end.setText("请输入结束时间");
                et_name.setText("");
                et_color.setText("");
                timeRadioGroup.clearCheck();
                timeLayout.setVisibility(View.GONE);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clotheName = et_name.getText().toString().trim();
                color = et_color.getText().toString().trim();

                // The date-only pattern reads just the year-month-day prefix of the stored values.
                // Two times on the same day therefore compare equal and pass.
                SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // The order check runs only when an end time is set. A ParseException is only
                    // logged, and the dialog still closes and refreshes.
                    if (!TextUtils.isEmpty(endTime)) {
                        Date startDate = myFormat.parse(startTime);
                        Date endDate = myFormat.parse(endTime);
                        if (endDate.getTime() < startDate.getTime()) {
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
    }

    /**
     * Formats the chosen start as year-MM-dd HH:mm with zero padding: month 3, day 7, hour 9 and
     * minute 5 become "03", "07", "09" and "05".
     */
    private void showStartCalendarDatePickerDialog() {
        calendarDatePickerDialog = new CalendarDatePickerDialog(getContext(), new CalendarDatePickerDialog.MyDialogInterface() {
            @Override
            public void determine(Dialog mDialog, int onSelectDialogYear, int onSelectDialogMoth, int onSelectDialogDay, int onSelectDialogHour, int onSelectDialogMunite) {
                mDialog.dismiss();
                String selectDialogMoth = onSelectDialogMoth < 10 ? "0" + onSelectDialogMoth : "" + onSelectDialogMoth;
                String selectDialogDay = onSelectDialogDay < 10 ? "0" + onSelectDialogDay : "" + onSelectDialogDay;
                String selectDialogHour = onSelectDialogHour < 10 ? "0" + onSelectDialogHour : "" + onSelectDialogHour;
                String selectDialogMunite = onSelectDialogMunite < 10 ? "0" + onSelectDialogMunite : "" + onSelectDialogMunite;
                startTime = onSelectDialogYear + "-" + selectDialogMoth + "-" + selectDialogDay + " " + selectDialogHour + ":" + selectDialogMunite;
                tv_start.setText(startTime);
            }

            @Override
            public void closeButton(Dialog mDialog) {

            }
        });
    }

    /**
     * Same formatting as the start picker, but it writes endTime and tv_end, which btn_ok then
     * compares with startTime.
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
                endTime = onSelectDialogYear + "-" + selectDialogMoth + "-" + selectDialogDay + " " + selectDialogHour + ":" + selectDialogMunite;
                tv_end.setText(endTime);
            }

            @Override
            public void closeButton(Dialog mDialog) {
            }
        });
    }

    /**
     * Builds the 1dp-wide, full-height divider that setHangerCode inserts between two codes.
     */
    private View createView() {
        View view = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 1), LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(getResources().getColor(R.color.view_bg));
        return view;
    }

    /**
     * Starts the first load when the fragment first becomes visible, with the spinner shown until
     * onFinish.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * The TabLayout and phone are stored before any view exists; initView later reads the phone as
     * the search text.
     */
    public static Fragment newInstance(TabLayout mTabLayout, String phone) {
        OverdueClothesFragment f = new OverdueClothesFragment();
        f.setmTabLayout(mTabLayout, phone);
        return f;
    }

    /**
     * Appends the page and only then advances pageIndex, so loadMore receives the number of the
     * page that would come next, together with the size of the page just received.
     */
    private void updateUi(OrderListBean data) {
        List<OrdersBean> orders = data.getOrders();
        pageIndex += 1;
        orderList.addAll(orders);
        commonAdapter.notifyDataSetChanged();
        mListView.loadMore(pageIndex, orders.size());
        OkLogger.i("-->加载结束");
        // The search gate opens again when a page is delivered, and also in onFinish, so an error
        // does not block further searches from the keyboard, button or watcher.
        isSearch = false;
    }

    /**
     * Called for the first page by onRefresh and for later pages as the list's load-more listener.
     * Every request carries the same filters and the current pageIndex.
     */
    @Override
    public void onLoadMoreList() {
        HttpParams httpParams = new HttpParams();
        // cpo is left out entirely for a null or empty search text rather than sent empty.
        if (searchContext != null && searchContext.length() > 0) {
            httpParams.put("cpo", searchContext);
        }

        httpParams.put("color", color);
        httpParams.put("clotheName", clotheName);
        httpParams.put("startTime", startTime);
        httpParams.put("endTime", endTime);

        httpParams.put("pageIndex", pageIndex);
        httpParams.put("status", 10);
        String url = "https://api.laundry-shop.example/acc/soa/appApi/getOverTimeOrderList";
        // Tagged with this fragment so that onRefresh can cancel a request still in flight before
        // starting over.
        PostRequest<LzyResponse<OrderListBean>> postRequest = (PostRequest) OkGo.post(url).tag(this);
        // Uses the shared jsonCallback, which tells a first page from a later one only by
        // pageIndex.
        postRequest.params(httpParams).execute(jsonCallback);
    }

    /*一键通知功能*/
    private void sendAllCustomerOverdueMsg() {
        // The merchant id comes from SPUtils with an empty default and is the only parameter sent.
        String merchantId = (String) SPUtils.get(getActivity(), "merchantId", "");
        String url = "https://api.laundry-shop.example/acc/soa/appApi/sendOverTimeMsgListNew";
        ((PostRequest) OkGo.post(url).tag(this).params("merchantId", merchantId)).execute(new JsonCallback<LzyResponse<SendNoticeBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<SendNoticeBean>> response) {
                // A missing body or data field throws inside this block; the dialog is then closed
                // and a failure message is shown.
                try {
                    SendNoticeBean sendNoticeBean = response.body().data;
                    if (noticeResultDialog == null) {
                        noticeResultDialog = new NoticeResultDialog(getActivity(), R.style.myDialogTheme);
                    }
                    // The result dialog is created once, shown first and then filled in by
                    // setNoticeResultInfo.
                    noticeResultDialog.show();
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("共有逾期订单");

                    // When some orders were notified, the message gives the total, the notified
                    // count and the rest. For example, a total of 10 with filterTotal 6 reports 4
                    // skipped. Then result 0 selects the success text and any other value the
                    // balance-failure text.
                    if (sendNoticeBean.getFilterTotal() > 0) {//还有需要通知的
                        stringBuffer.append(sendNoticeBean.getTotal());
                        stringBuffer.append("个，本次通知了");
                        stringBuffer.append(sendNoticeBean.getFilterTotal());
                        stringBuffer.append("个;");
                        stringBuffer.append("其余");
                        stringBuffer.append(sendNoticeBean.getTotal() - sendNoticeBean.getFilterTotal());
                        stringBuffer.append("个,曾在15天内通知过，未做重复通知。");

                        if (sendNoticeBean.getResult() == 0) {
                            noticeResultDialog.setNoticeResultInfo("通知成功", stringBuffer.toString(), "已按上述规则，完成了本次逾期通知", true);
                        } else {
                            noticeResultDialog.setNoticeResultInfo("通知失败", stringBuffer.toString(), "因通知账户余额不足，通知失败", false);
                        }
                    } else {
                        // A filterTotal of 0 or less means nothing was sent this time; the dialog
                        // still reports success with an empty detail line.
                        stringBuffer.append(sendNoticeBean.getTotal());
                        stringBuffer.append("个，全部在15天内通知过，不再重复通知");
                        noticeResultDialog.setNoticeResultInfo("通知成功", stringBuffer.toString(), "", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (noticeResultDialog != null) {
                        noticeResultDialog.dismiss();
                    }
                    ToastUtils.showShort("通知失败");
                }
            }

            @Override
            public void onError(Response<LzyResponse<SendNoticeBean>> response) {
                // Converts the failed response into an HttpErrorException and leaves the display
                // of the "通知失败" error to the shared helper.
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                ToolsUtils.httpOnErrorPublicMethod(OverdueClothesFragment.this.getActivity(), "通知失败", httpErrorException);
            }
        });
    }

    /**
     * First step of the notice flow. A count below 1, for example 0, opens the balance screen; any
     * count of 1 or more goes on to sendAllCustomerOverdueMsg.
     */
    private void getMsgBalance() {
        String url = "https://api.laundry-shop.example/acc/soa/appApi/getMerchantMsgInfo";
        PostRequest<LzyResponse<MessageBean>> postRequest = (PostRequest) OkGo.post(url).tag(this);
        HttpParams httpParams = new HttpParams();
        String merchantId = (String) SPUtils.get(getContext(), "merchantId", "");
        httpParams.put("merchantId", merchantId);
        postRequest.params(httpParams);
        postRequest.execute(new JsonCallback<LzyResponse<MessageBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<MessageBean>> response) {
                int count = response.body().getData().getCount();
                if (count < 1) {//账户通知短信余量不足，跳转到通知短信页面
                    Intent intent = new Intent(getActivity(), MsgBalanceActivity.class);
                    startActivity(intent);
                } else {
                    sendAllCustomerOverdueMsg();
                }
            }

            @Override
            public void onError(Response<LzyResponse<MessageBean>> response) {
                // A failed balance query only shows a toast, and no notice is sent.
                ToastUtils.showShort("查询通知短信余额失败，请重试！");
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters the subscription made in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpDataListEvent updataEvent) {
        // Only type 0 marks the list stale, and the reload itself happens in onResume rather than
        // here.
        if (updataEvent.getType() == 0) {
            isEventBusList = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one event causes one refresh.
        if (isEventBusList) {
            isEventBusList = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * Shared by every page request, so page-1 handling and appending both run here. Its onFinish
     * reopens the refresh gesture and the search gate.
     */
    JsonCallback jsonCallback = new JsonCallback<LzyResponse<OrderListBean>>() {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<OrderListBean>> response) {
            FragmentActivity activity = getActivity();
            // A reply that arrives after the activity is gone or finishing is dropped before it
            // touches any views.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so the check is skipped on
            // older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return;
                }
            }

            OrderListBean orderListBean = response.body().getData();
            // Only a first page clears the old rows and refreshes total, clothsCount, the notice
            // button and the statistics text; later pages only append.
            if (pageIndex == 1) {
                orderList.clear();
                mListView.clearAll();
                commonAdapter.notifyDataSetInvalidated();
                total = orderListBean.getTotal();
                clothsCount = orderListBean.getClothsCount();
                if (total > 0) {
                    // With orders present, universal 1 or 2 greys out and disables the notice
                    // button; any other value enables it in blue.
                    if (universal == 1 || universal == 2) {
                        btn_overdue.setEnabled(false);
                        btn_overdue.setTextColor(getResources().getColor(R.color.btn_code_gray));
                        btn_overdue.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                    } else {
                        btn_overdue.setEnabled(true);
                        btn_overdue.setTextColor(getResources().getColor(R.color.white));
                        btn_overdue.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_blue));
                    }
                } else {
                    // With no overdue orders the button is always disabled and grey.
                    btn_overdue.setEnabled(false);
                    btn_overdue.setTextColor(getResources().getColor(R.color.btn_code_gray));
                    btn_overdue.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
                }
                tv_statistics.setText(total + "个订单(" + clothsCount + "件衣物)\n洗好超过15天未取");
            }
            // Runs for every page, including the first, after the list has been cleared.
            updateUi(orderListBean);
        }

        @Override
        public synchronized void onFinish() {
            super.onFinish();
            // onFinish runs after both success and error, so the spinner always stops and
            // pull-to-refresh is re-enabled, and the search gate opens again.
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
            isSearch = false;
        }
    };

    @Override
    public synchronized void onRefresh() {
        pageIndex = 1;
        OkGo.getInstance().cancelTag(this);
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }
}
