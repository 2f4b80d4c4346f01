/*
 * Shows one card's transaction records as a paged list with pull-to-refresh. The records are
 * fetched by card id, user id, a record-type filter and an optional date range. onRefresh resets
 * the page counter and the list, then calls onLoadMoreList, which posts the request. On success
 * updateUi appends the page and advances pageIndex; on failure an error dialog is shown, and
 * either way onFinish stops the spinner. The adapter renders each row from its numeric record type
 * and adds a month header when the month drops from the previous row. Tapping an order-payment row
 * of the current merchant opens that order. Callers create it through getInstance; calling
 * setStartEndTime before the fragment is first visible suppresses the automatic first load.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.card.cardnote;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.CardNoteBean;
import com.gallerel.xiyijiang.bean.CreateTimeBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

public class MCardNoteFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MoreListView.OnMoreListViewListener {
    private String useId;      //使用者id
    private String cardId;
    private int type; // 0 全部 1 补款 2 扣款 3 充值 4 消费 5 赔返 6 赠送/退款 7 退款
    /**
     * Compared with 4, where deduction, supplement and compensation rows show a count instead of
     * an amount, and with 6, where filter type 6 asks for record type 26 instead of 24.
     */
    private int cardType;
    /**
     * Next page to request: reset to 1 by onRefresh and incremented by updateUi only after a page
     * arrives, so a failed request retries the same page.
     */
    private int pageIndex = 1;
    private SwipeRefreshLayout refreshLayout; //下拉刷新
    private EmptyLayout mListView;
    private CommonAdapter<CardNoteBean.ListBean> commonAdapter;
    private List<CardNoteBean.ListBean> listBeen;
    /**
     * Merchant id read from SPUtils in initView, defaulting to ""; each row compares its record's
     * merchant id against it to decide whether to show the shop name.
     */
    String currentMerchantId;
    /**
     * Plain day strings; onLoadMoreList widens them to the start and end of the day, and null
     * means no bound on that side.
     */
    private String startTime, endTime;
    /**
     * Cleared by setStartEndTime so that onFragmentFirstVisible skips its automatic load, leaving
     * the caller to trigger the filtered load through refresh().
     */
    private boolean isNeedFirstRefresh = true;
    /**
     * One-shot flag read by onRefresh: while true, the stored dates survive one refresh; once
     * consumed, the next refresh clears them.
     */
    private boolean isNeedTime = true;
    /**
     * Writes the arguments straight into the new instance's fields before it is attached. type
     * later picks the record-type filter and cardType changes how some rows show amounts.
     */
    public static MCardNoteFragment getInstance(int cardType, String cardId, String useId, int type) {
        MCardNoteFragment mCardNoteFragment = new MCardNoteFragment();
        mCardNoteFragment.cardType = cardType;
        mCardNoteFragment.cardId = cardId;
        mCardNoteFragment.useId = useId;
        mCardNoteFragment.type = type;
        return mCardNoteFragment;
    }
    @Override
    public int onCreateResource() {
        // Layout that must contain the refreshLayout and lv_order views looked up in initView.
        return R.layout.common_empty_nodp_listview;
    }

    @Override
    public void initView(View view) {
        currentMerchantId = (String) SPUtils.get(getActivity(), "merchantId", "");
        refreshLayout = view.findViewById(R.id.refreshLayout);
        mListView = view.findViewById(R.id.lv_order);

        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // Registers this fragment for the list's load-more callback, passing in the refresh layout
        // as well.
        mListView.setOnMoreListViewListener(this, refreshLayout);
        // Backing list shared with the adapter: onRefresh clears it and updateUi appends to it, so
        // it must stay the same instance the adapter was built with.
        listBeen = new ArrayList<>();
        commonAdapter = new CommonAdapter<CardNoteBean.ListBean>(getContext(), listBeen, R.layout.item_mcard_note) {
            @Override
            public void convertPosition(ViewHolder helper, CardNoteBean.ListBean item, int position) {
                // Read from listBeen by position because the month header below also needs the
                // previous row, position - 1, from the same list.
                CardNoteBean.ListBean currentItem = listBeen.get(position);
                OkLogger.i("position:" + position + ",orderId:" + currentItem.getOrderId());
                CreateTimeBean createTimeBean = currentItem.getCreateTime();
                try {
                    // Balance text is formatted through AmountUtils.changeF2YAndZero; any
                    // exception from the conversion is only printed and the old text stays.
                    helper.setText(R.id.tv_balance, AmountUtils.changeF2YAndZero(currentItem.getCardBalance()) + "(当前余额)");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Records from another merchant get their shop name in full-width parentheses. The
                // current merchant's own records hide the field as INVISIBLE, which keeps its
                // space in the layout.
                String orderMerchantId = currentItem.getMerchantId().get$oid();
                // Rows are recycled, so the operator line is hidden and the description shown on
                // every bind; the type branches below switch them again as they need.
                helper.setVisibility(R.id.tv_workname, View.GONE);
                helper.setVisibility(R.id.tv_desc, View.VISIBLE);
                if (!currentMerchantId.equals(orderMerchantId)) {
                    helper.setText(R.id.tv_shopname, "（" + currentItem.getShopName() + "）");
                    helper.setVisibility(R.id.tv_shopname, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.tv_shopname, View.INVISIBLE);
                }
                // Month header: the first row always gets one. A later row gets one when its year
                // is lower than the previous row's, or its month is; example, previous row in
                // month 3 and this row in month 2 gives "Y年2月". A row with no create time, or
                // whose previous row has none, shows no header.
                if (createTimeBean != null) {
                    long date = createTimeBean.get$date();
                    Integer[] yearAndMonth = ToolsUtils.getYearAndMonthByTimeStamp(date);
                    if (position == 0) {
                        helper.setVisibility(R.id.tv_tag, View.VISIBLE);
                        helper.setText(R.id.tv_tag, yearAndMonth[0] + "年" + yearAndMonth[1] + "月");
                    } else {
                        CardNoteBean.ListBean ordersBeanLast = listBeen.get(position - 1);
                        CreateTimeBean createTimeBeanLast = ordersBeanLast.getCreateTime();
                        if (createTimeBeanLast != null) {
                            long dateLast = createTimeBeanLast.get$date();
                            Integer[] yearAndMonthLast = ToolsUtils.getYearAndMonthByTimeStamp(dateLast);
                            if (yearAndMonthLast[0] > yearAndMonth[0]) {
                                helper.setVisibility(R.id.tv_tag, View.VISIBLE);
                                helper.setText(R.id.tv_tag, yearAndMonth[0] + "年" + yearAndMonth[1] + "月");
                            } else if (yearAndMonthLast[1] > yearAndMonth[1]) {
                                helper.setVisibility(R.id.tv_tag, View.VISIBLE);
                                helper.setText(R.id.tv_tag, yearAndMonth[0] + "年" + yearAndMonth[1] + "月");
                            } else {
                                helper.setVisibility(R.id.tv_tag, View.GONE);
                            }
                        } else {
                            helper.setVisibility(R.id.tv_tag, View.GONE);
                        }
                    }
                } else {
                    helper.setVisibility(R.id.tv_tag, View.GONE);
                }
                // Order payment: a non-zero count shows as "N次", otherwise the fee is shown. The
                // price uses the title color, not the accent color used for credits.
                if (currentItem.getType() == 5) { // 都是消费
                    helper.setText(R.id.tv_name, "订单支付");
                    helper.setText(R.id.tv_desc, "订单号：" + currentItem.getOrderNo());
                    String workName = currentItem.getWorkerName();
                    if (workName != null) {
                        helper.setText(R.id.tv_workname, "操作人：" + workName);
                        helper.setVisibility(R.id.tv_workname, View.VISIBLE);
                    } else {
                        helper.setVisibility(R.id.tv_workname, View.GONE);
                    }
                    // Exceptions while formatting the price are swallowed here, leaving the
                    // recycled view's previous price text in place.
                    int count = currentItem.getCount();
                    try {
                        if (currentItem.getCount() != 0) {
                            helper.setText(R.id.tv_price, count + "次");
                        } else {
                            helper.setText(R.id.tv_price, AmountUtils.changeF2YAndZero(currentItem.getFee()));
                        }
                        helper.setTextColor(R.id.tv_price, getResources().getColor(R.color.color_title));
                    } catch (Exception e) {
                    }
                } else if (currentItem.getType() == 2) {  // 都是消费
                    helper.setText(R.id.tv_name, "扣款");
                    String note = currentItem.getNote();
                    if (note != null && note.length() > 0) {
                        helper.setText(R.id.tv_desc, "扣款备注：" + note);
                        helper.setVisibility(R.id.tv_desc, View.VISIBLE);
                    } else {
                        helper.setText(R.id.tv_desc, "");
                        helper.setVisibility(R.id.tv_desc, View.GONE);
                    }
                    String workName = currentItem.getWorkerName();
                    if (workName != null) {
                        helper.setText(R.id.tv_workname, "操作人：" + workName);
                        helper.setVisibility(R.id.tv_workname, View.VISIBLE);
                    } else {
                        helper.setVisibility(R.id.tv_workname, View.GONE);
                    }
                    try {
                        if (cardType == 4) {
                            int count = currentItem.getCount();
                            helper.setText(R.id.tv_price, count + "次");
                        } else {
                            helper.setText(R.id.tv_price, AmountUtils.changeF2YAndZero(currentItem.getFee() + currentItem.getGiveFee()));
                        }
                        helper.setTextColor(R.id.tv_price, getResources().getColor(R.color.color_title));
                    } catch (Exception e) {
                    }
                } else if (currentItem.getType() == 10 || currentItem.getType() == 1 || currentItem.getType() == 6 || currentItem.getType() == 27
                        || currentItem.getType() == 28 || currentItem.getType() == 29) { // 充值类：27开卡 28续期 29再赠，其余为充值
                    if (currentItem.getType() == 27) {
                        helper.setText(R.id.tv_name, "开卡");
                    } else if (currentItem.getType() == 28) {
                        helper.setText(R.id.tv_name, "续期");
                    } else if (currentItem.getType() == 29) {
                        helper.setText(R.id.tv_name, "再赠");
                    } else {
                        helper.setText(R.id.tv_name, "充值");
                    }
                    try {
                        int count = currentItem.getCount();
                        String workName = currentItem.getWorkerName();
                        if (workName != null) {
                            helper.setText(R.id.tv_workname, "操作人：" + workName);
                            helper.setVisibility(R.id.tv_workname, View.VISIBLE);
                        } else {
                            helper.setVisibility(R.id.tv_workname, View.GONE);
                        }
                        // A count card shows "+N次" and puts the paid fee in the description.
                        // Otherwise a positive oneGivingFee takes precedence over fee plus
                        // giveFee; example, oneGivingFee 0, fee 5000 and giveFee 500 gives a price
                        // formatted from 5500.
                        if (currentItem.getCount() != 0) {
                            helper.setText(R.id.tv_desc, "充值金额：" + AmountUtils.changeF2YAndZero(currentItem.getFee()));
                            helper.setText(R.id.tv_price, "+" + count + "次");
                            helper.setTextColor(R.id.tv_price, getResources().getColor(R.color.colorAccent));
                        } else {
                            if (currentItem.getOneGivingFee() > 0) {
                                helper.setText(R.id.tv_desc, "首赠金额：" + AmountUtils.changeF2YAndZero(currentItem.getOneGivingFee()));
                                helper.setText(R.id.tv_price, "+" + AmountUtils.changeF2YAndZero(currentItem.getOneGivingFee()));
                                helper.setTextColor(R.id.tv_price, getResources().getColor(R.color.colorAccent));
                            } else {
                                long allPrice = currentItem.getFee() + currentItem.getGiveFee();
                                helper.setText(R.id.tv_desc, "充值金额：" + AmountUtils.changeF2YAndZero(currentItem.getFee()) + "赠送金额：" + AmountUtils.changeF2YAndZero(currentItem.getGiveFee()));
                                helper.setText(R.id.tv_price, "+" + AmountUtils.changeF2YAndZero(allPrice));
                                helper.setTextColor(R.id.tv_price, getResources().getColor(R.color.colorAccent));
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in this branch writes the exception text into the
                        // description line instead of leaving it stale.
                        helper.setText(R.id.tv_desc, "异常" + e.toString());
                    }
                } else if (currentItem.getType() == 8) {
                    helper.setText(R.id.tv_name, "补款");
                    String note = currentItem.getNote();
                    String workName = currentItem.getWorkerName();
                    if (workName != null) {
                        helper.setText(R.id.tv_workname, "操作人：" + workName);
                        helper.setVisibility(R.id.tv_workname, View.VISIBLE);
                    } else {
                        helper.setVisibility(R.id.tv_workname, View.GONE);
                    }
                    if (note != null && note.length() > 0) {
                        helper.setText(R.id.tv_desc, "补款备注：" + note);
                        helper.setVisibility(R.id.tv_desc, View.VISIBLE);
                    } else {
                        helper.setText(R.id.tv_desc, "");
                        helper.setVisibility(R.id.tv_desc, View.GONE);
                    }
                    try {
                        if (cardType == 4) {
                            int count = currentItem.getCount();
                            helper.setText(R.id.tv_price, count + "次");
                        } else {
                            helper.setText(R.id.tv_price, "+" + AmountUtils.changeF2YAndZero(currentItem.getFee()));
                        }
                        helper.setTextColor(R.id.tv_price, getResources().getColor(R.color.colorAccent));
                    } catch (Exception e) {
                    }
                } else if (currentItem.getType() == 3) { // 都是返回
                    helper.setText(R.id.tv_name, "订单赔返");
                    helper.setText(R.id.tv_desc, "订单号：" + currentItem.getOrderNo());
                    String workName = currentItem.getWorkerName();
                    if (workName != null) {
                        helper.setText(R.id.tv_workname, "操作人：" + workName);
                        helper.setVisibility(R.id.tv_workname, View.VISIBLE);
                    } else {
                        helper.setVisibility(R.id.tv_workname, View.GONE);
                    }
                    try {
                        helper.setTextColor(R.id.tv_price, getResources().getColor(R.color.colorAccent));
                        if (cardType == 4) {
                            int count = currentItem.getCount();
                            helper.setText(R.id.tv_price, count + "次");
                        } else {
                            helper.setText(R.id.tv_price, "+" + AmountUtils.changeF2YAndZero(currentItem.getFee()));
                        }
                    } catch (Exception e) {
                    }
                } else if (currentItem.getType() == 7) { // 卡导入
                    try {
                        int count = currentItem.getCount();
                        String workName = currentItem.getWorkerName();
                        if (workName != null) {
                            helper.setText(R.id.tv_workname, "操作人：" + workName);
                            helper.setVisibility(R.id.tv_workname, View.VISIBLE);
                        } else {
                            helper.setVisibility(R.id.tv_workname, View.GONE);
                        }
                        if (currentItem.getCount() != 0) {
                            helper.setText(R.id.tv_name, "卡导入次数");
                            helper.setVisibility(R.id.tv_desc, View.GONE);
                            helper.setText(R.id.tv_price, "+" + count + "次");
                            helper.setTextColor(R.id.tv_price, getResources().getColor(R.color.colorAccent));
                        } else {
                            helper.setText(R.id.tv_name, "卡导入金额");
                            long allPrice = currentItem.getFee() + currentItem.getGiveFee();
                            helper.setText(R.id.tv_desc, "充值金额：" + AmountUtils.changeF2YAndZero(currentItem.getFee()) + "赠送金额：" + AmountUtils.changeF2YAndZero(currentItem.getGiveFee()));
                            helper.setText(R.id.tv_price, "+" + AmountUtils.changeF2YAndZero(allPrice));
                            helper.setTextColor(R.id.tv_price, getResources().getColor(R.color.colorAccent));
                        }
                    } catch (Exception e) {
                        helper.setText(R.id.tv_desc, "异常" + e.toString());
                    }
                } else if (currentItem.getType() == 26) { // 转赠
                    try {
                        if (currentItem.getRecipientName() != null) {
                            helper.setText(R.id.tv_workname, "接收人：" + currentItem.getRecipientName());
                            helper.setVisibility(R.id.tv_workname, View.VISIBLE);
                        }

                        helper.setText(R.id.tv_name, "赠送");
                        long allPrice = currentItem.getFee() + currentItem.getGiveFee();
                        helper.setText(R.id.tv_desc, "赠送金额：" + AmountUtils.changeF2YAndZero(currentItem.getFee()));
                        helper.setVisibility(R.id.tv_desc, View.GONE);
                        helper.setText(R.id.tv_price, AmountUtils.changeF2YAndZero(allPrice));
                        helper.setTextColor(R.id.tv_price, getResources().getColor(R.color.red));
                    } catch (Exception e) {
                        helper.setText(R.id.tv_desc, "异常" + e.toString());
                    }
                } else if (currentItem.getType() == 24) {// 退款
                    try {
                        helper.setVisibility(R.id.tv_workname, View.GONE);
                        helper.setText(R.id.tv_name, "订单退款");
                        long allPrice = currentItem.getFee() + currentItem.getGiveFee();
                        helper.setText(R.id.tv_desc, "退回金额" + AmountUtils.changeF2YAndZero(currentItem.getFee()));
                        helper.setText(R.id.tv_price, "+" + AmountUtils.changeF2YAndZero(allPrice));
                        helper.setTextColor(R.id.tv_price, getResources().getColor(R.color.colorAccent));

                    } catch (Exception e) {
                        helper.setText(R.id.tv_desc, "异常" + e.toString());
                    }
                } else {
                    helper.setText(R.id.tv_name, "未知");
                    int count = currentItem.getCount();
                    if (currentItem.getCount() != 0) {
                        helper.setText(R.id.tv_price, "+" + count + "次");
                        helper.setTextColor(R.id.tv_price, getResources().getColor(R.color.colorAccent));
                    } else {
                        try {
                            long allPrice = currentItem.getFee() + currentItem.getGiveFee();
                            helper.setText(R.id.tv_desc, "充值金额：" + AmountUtils.changeF2YAndZero(currentItem.getFee()) + "赠送金额：" + AmountUtils.changeF2YAndZero(currentItem.getGiveFee()));
                            helper.setText(R.id.tv_price, "+" + AmountUtils.changeF2YAndZero(allPrice));
                            helper.setTextColor(R.id.tv_price, getResources().getColor(R.color.colorAccent));
                        } catch (Exception e) {
                        }
                    }

                }
                // The timestamp line is written only when a create time exists, so a row without
                // one keeps whatever text its recycled view had.
                if (currentItem.getCreateTime() != null) {
                    helper.setText(R.id.tv_data, ToolsUtils.getData(currentItem.getCreateTime().get$date()));
                }
            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the data list, such as extra rows the list view may add, are
                // ignored.
                if (!(position >= 0 && position < listBeen.size())) return;
                CardNoteBean.ListBean ordersBean = listBeen.get(position);
                IdBean orderIdBean = ordersBean.getOrderId();
                // Only order-payment records with an order id react to a tap; every other type is
                // ignored.
                if (orderIdBean != null && ordersBean.getType() == 5) {
                    // A status of -1 marks a deleted order, which only gets a toast. Otherwise the
                    // merchant id is re-read at click time, and orders of another merchant are not
                    // opened.
                    if (ordersBean.getStatus() != -1) {
                        String currentMerchantId = (String) SPUtils.get(getActivity(), "merchantId", "");
                        String orderMerchantId = ordersBean.getMerchantId().get$oid();
                        if (!currentMerchantId.equals(orderMerchantId)) {
                            return;
                        }
                        // Opens the order detail with the shop value hidden, identified by the
                        // order's object id.
                        Intent intent = new Intent(getActivity(), OrderDeterMineActivity.class);
                        intent.putExtra("showShopValue", false);
                        intent.putExtra("orderId", orderIdBean.get$oid());
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "该订单已删除", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Stores the date range and turns off the automatic first load. It does not fetch anything
     * itself, so call refresh() afterwards to apply the range.
     */
    public void setStartEndTime(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        isNeedFirstRefresh = false;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Loads once on first visibility unless setStartEndTime has already taken over that first
        // load.
        if (isNeedFirstRefresh) {
            OkLogger.i("onFragmentFirstVisible");
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * Re-arms isNeedTime so the dates set by setStartEndTime are kept for this refresh. Spinner
     * and fetch then run as for a pull gesture.
     */
    public void refresh() {
        OkLogger.i("refresh");
        isNeedTime = true;
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * 下拉刷新列表
     */
    @Override
    public void onRefresh() {
        // Example: setStartEndTime followed by refresh() keeps the range and consumes the flag. A
        // later pull gesture calls onRefresh directly with the flag false, so the range is dropped
        // and all dates are listed.
        if (isNeedTime) {
            isNeedTime = false;
        } else {
            startTime = null;
            endTime = null;
        }
        // The page, the data list, the list view's own state and the adapter are all reset before
        // the first page is requested, so the new results never append to the old ones.
        pageIndex = 1;
        listBeen.clear();
        mListView.clearAll();
        commonAdapter.notifyDataSetInvalidated();
        onLoadMoreList();
    }

    /**
     * 上拉加载列表数据
     */
    @Override
    public void onLoadMoreList() {
        // Maps the fragment's filter type to the server's comma-separated record type codes. For
        // any type other than 0 to 7, recordTypes stays null.
        String recordTypes = null;
        if (type == 0) {
            recordTypes="1,2,3,4,5,6,7,8,10,26,24,27,28,29";
        } else if (type == 1) {
            recordTypes="8";
        } else if (type == 2) {
            recordTypes="2";
        } else if (type == 3) {
            recordTypes="1,6,10,27,28,29";
        } else if (type == 4) {
            recordTypes="5";
        } else if (type == 5) {
            recordTypes="3";
        } else if (type == 6) {
            // With filter type 6, a cardType of 6 asks for record type 26, and any other card asks
            // for 24.
            if (cardType == 6) {
                recordTypes="26";
            } else {
                recordTypes="24";
            }
        } else if (type == 7) {
            recordTypes="24";
        }
        HttpParams params = new HttpParams();
        // Dates are widened to whole days: startTime gets " 00:00:00" appended and endTime gets "
        // 23:59:59", so both bounds are inclusive.
        if (startTime != null) {
            params.put("startTime", startTime + " 00:00:00");
        }
        if (endTime != null) {
            params.put("endTime", endTime + " 23:59:59");
        }
        // Without a user id nothing is requested and only the spinner is stopped, leaving the list
        // as cleared by onRefresh.
        if (useId == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // recordTypes may be null here when type is outside 0 to 7; it is passed through as the
        // "type" parameter unchanged.
        params.put("cardId", cardId);
        params.put("userId", useId);
        params.put("type", recordTypes);
        params.put("pageIndex", pageIndex);
        // The request is tagged with this fragment, so OkGo can find or cancel it by that tag.
        OkGo.<LzyResponse<CardNoteBean>>post(Urls.URL_getTransactionRecord)
                .tag(this)
                .params(params)
                .execute(new JsonCallback<LzyResponse<CardNoteBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<CardNoteBean>> response) {
                        FragmentActivity activty = getActivity();

                        // A response that arrives after the host activity has gone away, is
                        // finishing or is destroyed is dropped without touching the views.
                        if (activty == null || activty.isFinishing()) return;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activty.isDestroyed()) return;

                        // Hands the page's record list to updateUi, which advances the page and
                        // appends the rows.
                        updateUi(response.body().getData().getList());
                    }

                    @Override
                    public void onError(Response<LzyResponse<CardNoteBean>> response) {
                        // The error is converted before the activity checks, but the dialog is
                        // shown only while the activity is still alive; its info text becomes the
                        // dialog message.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        FragmentActivity activty = getActivity();
                        if (activty == null || activty.isFinishing()) return;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activty.isDestroyed()) return;
                        // Both dialog buttons just dismiss the dialog; the list keeps whatever
                        // pages had already loaded.
                        DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "交易记录获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

                    @Override
                    public synchronized void onFinish() {
                        super.onFinish();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Example: a first page of 10 records makes pageIndex 2, appends the 10 rows and reports
     * loadMore(2, 10), leaving the list view to decide from the page size whether more can load.
     */
    private void updateUi(List<CardNoteBean.ListBean> bean) {
        pageIndex++;
        listBeen.addAll(bean);
        commonAdapter.notifyDataSetChanged();
        mListView.loadMore(pageIndex, bean.size());
    }

}
