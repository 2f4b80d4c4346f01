/*
 * Shows a paged list of orders fetched from the getMerchantOrderCancelList endpoint, with
 * swipe-to-refresh, load-more paging, a delete action on each row and a tap that opens
 * OrderDeterMineActivity. onRefresh resets pageIndex to 1 and calls onLoadMoreList, which posts
 * the page number. The shared jsonCallback clears the list when a reply is for page 1, then
 * updateUi appends the batch and advances pageIndex. isLoading and pendingRefresh, guarded by
 * lock, keep a refresh from starting while a request is running: a refresh asked for mid-request
 * is replayed from onFinish. A successful delete, an OK result from the opened screen, or a type-0
 * UpDataListEvent followed by onResume each reload the list from page 1.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.OrderUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.EditTextDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own refresh listener and load-more listener, so both the swipe gesture and the
 * list's paging callback enter through onRefresh and onLoadMoreList.
 */
public class AbnormalCancelOrderFragment extends BaseFragment implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private EmptyLayout mListView;
    private ClearEditText mEditSearch;
    private List<OrdersBean> orderList;
    private CommonAdapter<OrdersBean> commonAdapter;
    private TextView tv_statistics;
    /**
     * Next 1-based page to request. onRefresh sets it back to 1 and every successful batch adds 1,
     * so after the first page arrives it holds 2.
     */
    private int pageIndex = 1;
    /**
     * Set by a type-0 UpDataListEvent; onResume consumes it to reload once.
     */
    private boolean isEventBusList;
    /**
     * Guards isLoading and pendingRefresh in onRefresh and onFinish. Java monitors are reentrant,
     * so onFinish can call onRefresh while already holding it.
     */
    private final Object lock = new Object();
    /**
     * True from the moment a page request is sent until its onFinish runs.
     */
    private boolean isLoading;
    /**
     * Records a refresh asked for while a request was in flight; onFinish replays it once and
     * clears it.
     */
    private boolean pendingRefresh;

    @Override
    public int onCreateResource() {
        return R.layout.common_search_empty_listview;
    }

    @Override
    public void initView(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        mListView = view.findViewById(R.id.lv_order);
        mEditSearch = (ClearEditText) view.findViewById(R.id.edit_search);
        // The search box, its container and the statistics line from the shared layout are hidden;
        // no search text is sent with any request here.
        mEditSearch.setVisibility(View.GONE);
        view.findViewById(R.id.editSearchLayout).setVisibility(View.GONE);
        tv_statistics = (TextView) view.findViewById(R.id.tv_statistics);
        tv_statistics.setVisibility(View.GONE);
        // initData must run after the lookups above because it wires the adapter and listeners
        // onto these views.
        initData();
    }

    public void initData() {
        // The adapter is built on this same list, so later addAll and clear calls on orderList
        // change what it shows.
        orderList = new ArrayList();
        // Binds each order row. Rows are recycled, so the code below resets or hides each field it
        // touches instead of relying on the row's previous state.
        commonAdapter = new CommonAdapter<OrdersBean>(getContext(), orderList, R.layout.item_list_common_delivery) {
            @Override
            public void convert(final ViewHolder helper, final OrdersBean item) {

                int orderStatus = item.getStatus();
                // Reset to the title color on every bind so the accent color used for status 12
                // does not stay on a recycled row.
                helper.setTextColor(R.id.tv_status, getResources().getColor(R.color.color_title));

                // The partial-sign and partial-wash flags win over the numeric status. Statuses 10
                // and 11 read the same, 12 is drawn in the accent color, and any status not listed
                // hides the label.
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

                LinearLayout ll_guapai = (LinearLayout) helper.getView(R.id.ll_guapai);
                LinearLayout ll_tiepai = (LinearLayout) helper.getView(R.id.ll_tiepai);
                LinearLayout ll_baipai = (LinearLayout) helper.getView(R.id.ll_baipai);
                LinearLayout ll_guadian = (LinearLayout) helper.getView(R.id.ll_guadian);
                //挂牌
                LinearLayout ll_guapai_contain = (LinearLayout) helper.getView(R.id.ll_guapai_contain);
                //贴牌
                LinearLayout ll_tiepai_contain = (LinearLayout) helper.getView(R.id.ll_tiepai_contain);
                //摆牌
                LinearLayout ll_baipai_contain = (LinearLayout) helper.getView(R.id.ll_baipai_contain);
                //挂点
                LinearLayout ll_guadian_contain = (LinearLayout) helper.getView(R.id.ll_guadian_contain);

                // 默认收回补充备注信息
                helper.setVisibility(R.id.tv_desc, View.GONE);
                //清空所有挂牌等
                ll_guapai.removeAllViews();
                ll_tiepai.removeAllViews();
                ll_baipai.removeAllViews();
                ll_guadian.removeAllViews();
                //隐藏所有挂牌等
                ll_guapai_contain.setVisibility(View.GONE);
                ll_tiepai_contain.setVisibility(View.GONE);
                ll_baipai_contain.setVisibility(View.GONE);
                ll_guadian_contain.setVisibility(View.GONE);

                // Hanger codes are built only for orders not at status 16; for status 16 all four
                // groups stay hidden.
                if (item.getStatus() != 16) {

                    boolean guapai = false;
                    boolean baipai = false;
                    boolean tiepai = false;
                    boolean guadian = false;

                    for (ClothesBean clothesBean : item.getClothes()) {

                        // Once a container holds exactly 7 children at the start of a clothes
                        // item, a "..." text is appended and its flag blocks further codes. The
                        // count then passes 7 and never changes again, so the ellipsis is added
                        // once. These checks run for every item whatever its hanger type.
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
                        // The limits differ per group: 7 for guapai and tiepai, 3 for guadian, 5
                        // for baipai.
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

                        // Clothes with no hanger code, or with status 13 or 16, add nothing to any
                        // group.
                        if (clothesBean.getHangerCode() == null || clothesBean.getStatus() == 13 || clothesBean.getStatus() == 16) {
                            helper.setVisibility(R.id.view_line, View.GONE);
                            continue;
                        }

                        String hangerCode = clothesBean.getHangerCode();
                        View view;
                        TextView textView;
                        // Hanger types 1 to 4 pick the group; any other type adds no view.
                        switch (clothesBean.getHangerType()) {
                            case 1://贴牌
                                if (!tiepai) {
                                    view = ToolsUtils.createView(getContext());
                                    textView = ToolsUtils.createTextView(getContext(), hangerCode);
                                    if (ll_tiepai_contain.getVisibility() == View.GONE) {
                                        ll_tiepai_contain.setVisibility(View.VISIBLE);
                                    }
                                    ToolsUtils.setHangerCode(ll_tiepai, view, textView);
                                }
                                break;
                            case 2://挂点
                                if (!guadian) {
                                    view = ToolsUtils.createView(getContext());
                                    // Guadian entries show the region, two spaces, then the code.
                                    hangerCode = clothesBean.getRegion() + "  " + hangerCode;
                                    textView = ToolsUtils.createTextView(getContext(), hangerCode);
                                    if (ll_guadian_contain.getVisibility() == View.GONE) {
                                        ll_guadian_contain.setVisibility(View.VISIBLE);
                                    }
                                    ToolsUtils.setHangerCode(ll_guadian, view, textView);
                                }
                                break;
                            case 3://摆牌

                                if (!baipai) {
                                    view = ToolsUtils.createView(getContext());
                                    StringBuilder stringBuilder = new StringBuilder();
                                    // The baipai code is split using the length of the order's get
                                    // code and the number of digits in its clothes count. Example:
                                    // getCode "123" with 12 clothes gives groupLength 3 + 2 = 5.
                                    String getCode = item.getGetCode();
                                    String size = item.getClothes().size() + "";
                                    int groupLength = getCode.length() + size.length();
                                    int diffLength = hangerCode.length() - getCode.length();
                                    // With exactly two extra characters, those two are split by a
                                    // dash: getCode "123" and hangerCode "12345" give "123  4-5".
                                    if (diffLength == 2) {
                                        stringBuilder.append(hangerCode.substring(0, getCode.length()))
                                                .append("  ")
                                                .append(hangerCode.substring(getCode.length(), hangerCode.length() - 1))
                                                .append("-")
                                                .append(hangerCode.substring(hangerCode.length() - 1));
                                    } else if (diffLength > 2) {
                                        // With more extra characters, the text up to groupLength
                                        // forms the middle group: getCode "123", groupLength 5 and
                                        // hangerCode "1231203" give "123  12-03".
                                        stringBuilder.append(hangerCode.substring(0, getCode.length()))
                                                .append("  ")
                                                .append(hangerCode.substring(getCode.length(), groupLength))
                                                .append("-")
                                                .append(hangerCode.substring(groupLength));
                                    } else {
                                        // Codes at most one character longer than the get code are
                                        // shown unchanged.
                                        stringBuilder.append(hangerCode);
                                    }
                                    SpannableString spannableString = new SpannableString(stringBuilder.toString());
                                    // Everything after the get-code prefix is drawn at 83% size,
                                    // e.g. "  12-03" in "123  12-03". Nothing shrinks when the
                                    // text is no longer than the prefix.
                                    if (getCode.length() < spannableString.length()) {
                                        spannableString.setSpan(new RelativeSizeSpan(0.83f), getCode.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }

                                    // The plain code seeds the view, then the styled text replaces
                                    // it.
                                    textView = ToolsUtils.createTextView(getContext(), hangerCode);
                                    textView.setText(spannableString);

                                    if (ll_baipai_contain.getVisibility() == View.GONE) {
                                        ll_baipai_contain.setVisibility(View.VISIBLE);
                                    }
                                    ToolsUtils.setHangerCode(ll_baipai, view, textView);
                                }

                                break;
                            case 4://挂牌

                                if (!guapai) {
                                    view = ToolsUtils.createView(getContext());
                                    textView = ToolsUtils.createTextView(getContext(), hangerCode);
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


                // The type badge and the payment badge start hidden on every bind and are shown
                // only by the checks below.
                helper.setVisibility(R.id.tv_pay, View.GONE);
                helper.setVisibility(R.id.tv_type, View.GONE);

                // Only status 14 gets a type badge, and OrderType supplies its label and
                // background.
                if (item.getStatus() == 14) {
                    OrderType.Mode stutsMode = OrderType.getAllOrderMode(item.getStatus());
                    helper.setVisibility(R.id.tv_type, View.VISIBLE);
                    helper.setText(R.id.tv_type, stutsMode.name);
                    helper.setBackground(R.id.tv_type, stutsMode.background);
                }

                int payFlag = item.getPayFlag();
                long onAccountFee = item.getOnAccountFee();
                helper.setBackground(R.id.tv_pay, R.drawable.shape_getcode_btn_yellow_normal);

                // The on-account badge shows when payFlag is not 1 and a positive on-account fee
                // is recorded; payFlag 1 suppresses it even when a fee exists.
                if (payFlag != 1 && onAccountFee > 0) {
                    helper.setVisibility(R.id.tv_pay, View.VISIBLE);
                    helper.setText(R.id.tv_pay, "有挂账");
                }

                helper.setText(R.id.tv_orderid, "订单编号：" + item.getOrderNo());
                //紧急
                boolean urgent = item.isUrgent();
                int status = item.getStatus();
                // The urgent tag shows only for statuses below 16.
                if (urgent && status < 16) {
                    helper.setVisibility(R.id.urgent_tag, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.urgent_tag, View.GONE);
                }

                //手机
                String contact = item.getContact();
                // A nonempty contact name is added in full-width parentheses after the phone
                // number.
                if (contact != null && contact.length() > 0) {
                    helper.setText(R.id.tv_phone, "手机：" + item.getPhone() + "（" + contact + "）");
                } else {
                    helper.setText(R.id.tv_phone, "手机：" + item.getPhone());
                }

                // 水洗唛编号
                if (item.getWashingMarks() != null) {
                    helper.setVisibility(R.id.washingMarks, View.VISIBLE);
                    helper.setText(R.id.washingMarks, "水洗唛编号：" + item.getWashingMarks());
                } else {
                    helper.setVisibility(R.id.washingMarks, View.GONE);
                }

                //地址
                if (item.getStatus() >= 4 && item.getStatus() <= 12
                        || item.getStatus() == 16) {
                    helper.setVisibility(R.id.address_layout, View.GONE);
                } else {
                    helper.setVisibility(R.id.address_layout, View.VISIBLE);
                }

                // The address row is hidden when the address is empty, when the status is from 4
                // to 12, or when it equals 16.
                if (TextUtils.isEmpty(item.getAddress())
                        || item.getStatus() >= 4 && item.getStatus() <= 12
                        || item.getStatus() == 16) {
                    helper.setVisibility(R.id.address_layout, View.GONE);
                } else {
                    helper.setVisibility(R.id.address_layout, View.VISIBLE);
                }

                helper.setText(R.id.tv_address, item.getAddress());

                // The time line depends on status: 1 and 2 show the appointment as start date plus
                // end time, 21 shows the pre-open time, and any other status shows the open time
                // if one is set.
                if (item.getStatus() == 1) {

                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);

                    // The remark line appears only for status 1 with a nonempty description; it
                    // was hidden above for every other row.
                    if (item.getDesc() != null && item.getDesc().length() > 0) {
                        helper.setVisibility(R.id.tv_desc, View.VISIBLE);
                        helper.setText(R.id.tv_desc, "备注：" + item.getDesc());
                    } else {
                        helper.setVisibility(R.id.tv_desc, View.GONE);
                    }

                    // A missing or unparsable appointment time leaves the line blank instead of
                    // failing the bind.
                    try {
                        helper.setText(R.id.tv_img_type, "预约时间：" + ToolsUtils.getData(item.getOrderStartTime().get$date()) + ToolsUtils.getTime(item.getOrderEndTime().get$date()));
                    } catch (Exception e) {
                        helper.setText(R.id.tv_img_type, "");
                    }

                    // A missing create time is swallowed the same way. The relative time is
                    // then hidden.
                    try {
                        helper.setVisibility(R.id.tv_time, View.VISIBLE);
                        helper.setText(R.id.tv_time, DateUtils.fromToday(ToolsUtils.getDateType(item.getCreateTime().get$date())));
                    } catch (Exception e) {
                        helper.setVisibility(R.id.tv_time, View.GONE);
                    }

                } else if (item.getStatus() == 2) {

                    // Only status 1 shows the relative create time.
                    helper.setVisibility(R.id.tv_time, View.GONE);
                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);

                    try {
                        helper.setText(R.id.tv_img_type, "预约时间：" + ToolsUtils.getData(item.getOrderStartTime().get$date()) + ToolsUtils.getTime(item.getOrderEndTime().get$date()));
                    } catch (Exception e) {
                    }

                } else if (item.getStatus() == 21) {

                    helper.setVisibility(R.id.tv_time, View.GONE);
                    helper.setVisibility(R.id.tv_img_type, View.VISIBLE);

                    try {
                        helper.setText(R.id.tv_img_type, "待开单时间：" + ToolsUtils.getData(item.getPreCReceivedTime().get$date()));
                    } catch (Exception e) {
                    }

                } else {

                    helper.setVisibility(R.id.tv_time, View.GONE);
                    // Without an open time the line is hidden.
                    if (item.getCReceivedTime() != null) {
                        helper.setVisibility(R.id.tv_img_type, View.VISIBLE);
                        helper.setText(R.id.tv_img_type, "开单：" + ToolsUtils.getData(item.getCReceivedTime().get$date()));
                    } else {
                        helper.setVisibility(R.id.tv_img_type, View.GONE);
                    }

                }

                // 处理衣物项，如有数量，显示出来
                if (StringUtils.isEmpty(item.getRecordClothesCount())) {
                    helper.setVisibility(R.id.tv_goods_counts, View.GONE);
                } else {
                    helper.setVisibility(R.id.tv_goods_counts, View.VISIBLE);
                    helper.setText(R.id.tv_goods_counts, "衣物：" + item.getRecordClothesCount() + "件");
                }

                // The creation label is always hidden in this list.
                helper.setVisibility(R.id.tv_order_create, View.GONE);
                // The source line shows only when pathFlag is positive; OrderUtils builds its text
                // from the flag and the point name.
                if (item.getPathFlag() > 0) {
                    helper.setVisibility(R.id.orderSourceText, View.VISIBLE);
                    helper.setText(R.id.orderSourceText, "订单来源：" + OrderUtils.getOrderSource(item.getPathFlag(), item.getPointName()));
                } else {
                    helper.setVisibility(R.id.orderSourceText, View.GONE);
                }

                helper.setVisibility(R.id.orderDelText, View.VISIBLE);
                // Delete asks for confirmation first. The left button, labelled as the
                // confirm-delete action, is wired to the OnEditTextDialogClickCancel callback, and
                // its onCancelClick sends the delete for this row's order id. The right button is
                // given no listener.
                helper.setOnClickListener(R.id.orderDelText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextDialog editTextDialog = EditTextDialog.BuildDialog(getActivity(), R.style.MyDialogStyle)
                                .setTitle("温馨提示")
                                .setContent1("确认要删除当前订单吗？")
                                .setLeftTextOrOnClick("确认删除", new EditTextDialog.OnEditTextDialogClickCancel() {
                                    @Override
                                    public void onCancelClick() {
                                        delOrderCancel(item.get_id().get$oid());
                                    }
                                })
                                .setRightTextOrOnClick("取消", null);

                        editTextDialog.show();
                    }
                });

            }
        };

        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions past the end of orderList have no order behind them and are ignored.
                if (position > orderList.size() - 1) {
                    return;
                }
                final Intent intent = new Intent(getActivity(), OrderDeterMineActivity.class);
                // OrderDeterMineActivity receives the order id and showShopValue set to true.
                // Request code 26 is matched in onActivityResult.
                intent.putExtra("showShopValue", true);
                intent.putExtra("orderId", orderList.get(position).get_id().get$oid());
                startActivityForResult(intent, 26);
            }
        });

        // All three spinner colors are the accent color.
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        mListView.setOnMoreListViewListener(this, refreshLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the screen opened with code 26 reloads from page 1.
        if (requestCode == 26 && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The spinner is shown by hand because a direct onRefresh call does not come from a swipe.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    public static Fragment newInstance() {
        // Arguments start as an empty Bundle.
        AbnormalCancelOrderFragment f = new AbnormalCancelOrderFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    //刷新UI
    private void updateUi(List<OrdersBean> ordersBeen) {
        // pageIndex advances before loadMore sees it, so after the first batch loadMore receives
        // 2.
        pageIndex++;
        orderList.addAll(ordersBeen);
        commonAdapter.notifyDataSetChanged();
        //是否可以加载更多
        // loadMore gets the next page index and the size of this batch to decide whether more can
        // load.
        mListView.loadMore(pageIndex, ordersBeen.size());
    }

    @Override
    public void onLoadMoreList() {
        // Set before the request is sent so that a refresh arriving meanwhile is deferred. This
        // assignment sits outside lock; onRefresh calls this method while holding lock.
        isLoading = true;
        HttpParams httpParams = new HttpParams();
        // Only the page number is sent, and the same jsonCallback handles every page.
        httpParams.put("pageIndex", pageIndex);
        String url = "https://api.laundry.example/xyjacc/soa/appApi/getMerchantOrderCancelList";
        OkGo.<LzyResponse<OrderListBean>>post(url)
                .tag(this)
                .params(httpParams)
                .execute(jsonCallback);
    }

    /**
     * A single callback instance shared by all page requests. Its synchronized methods lock the
     * callback object itself, not lock.
     */
    JsonCallback jsonCallback = new JsonCallback<LzyResponse<OrderListBean>>() {
        @Override
        synchronized public void onSuccess(Response<LzyResponse<OrderListBean>> response) {

            // A page-1 reply replaces the list: old orders are cleared and the adapter invalidated
            // before the new batch is appended. A reply for any later page is appended to what is
            // already shown.
            if (pageIndex == 1) {
                orderList.clear();
                mListView.clearAll();
                commonAdapter.notifyDataSetInvalidated();
            }

            // Example: a refresh sends page 1, and this reply clears the list, appends the batch
            // and leaves pageIndex at 2 for the next load-more.
            updateUi(response.body().getData().getOrders());

        }

        @Override
        synchronized public void onFinish() {
            super.onFinish();
            // Under lock the request is marked done. If a refresh was deferred, it starts now and
            // the method returns early, so the spinner keeps spinning and the layout is left as it
            // is.
            synchronized (lock) {
                isLoading = false;
                if (pendingRefresh) {
                    pendingRefresh = false;
                    onRefresh();
                    return;
                }
            }
            // Runs after success or failure. Unless a deferred refresh starts, the spinner stops
            // and pull-to-refresh is enabled again.
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
        }
    };


    /**
     * Posts the order id to the delete endpoint. Success reloads the list from page 1; failure
     * shows the server's error in a message dialog.
     */
    private void delOrderCancel(String orderId) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("orderId", orderId);
        String url = "https://api.laundry.example/xyjacc/soa/appApi/delOrderCancel";
        OkGo.<LzyResponse<Void>>post(url)
                .tag(this)
                .params(httpParams)
                .execute(new DialogCallback<LzyResponse<Void>>(getActivity(), "正在删除订单...") {

                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        // The spinner is set by hand because this refresh does not come from a
                        // swipe. If a page request is still running, onRefresh defers this reload
                        // to onFinish.
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        // HttpExceptionUtils turns the failed response into an error whose info
                        // text is shown; both dialog buttons only dismiss the dialog.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "删除失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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


    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no later UpDataListEvent is delivered to this
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent) {
        //更新列表
        if (upDataListEvent.getType() == 0) {
            // Only type 0 counts. The reload is not run here but deferred to onResume, so several
            // events before the fragment resumes cause only one reload.
            isEventBusList = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading so each group of events triggers one refresh.
        if (isEventBusList) {
            isEventBusList = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }


    @Override
    public void onRefresh() {
        // While isLoading is true the refresh is only recorded and later replayed by onFinish, so
        // this method never starts a request while another is running.
        synchronized (lock) {
            if (isLoading) {
                pendingRefresh = true;
                return;
            }
            // Resetting to 1 makes onSuccess clear the list when the reply arrives.
            pageIndex = 1;
            onLoadMoreList();
            OkLogger.i("------>onRefresh");
        }
    }
}
