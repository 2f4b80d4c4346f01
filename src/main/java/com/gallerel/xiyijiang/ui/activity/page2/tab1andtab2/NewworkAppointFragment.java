/*
 * Shows one order channel's paged list of appointment orders in status 1 or 2. The merchant can
 * search it, filter it by pickup way and open an order. The "status" argument from newInstance is
 * read into netOrderType, which picks the pathFlag filter, the mini-program page opened by the
 * join button and the EventBus type this tab reacts to. onRefresh resets pageIndex to 1 and calls
 * onLoadMoreList, which posts the query with OkGo. onSuccess hands the page to updateUi, which
 * appends it, advances pageIndex and replays any search text typed in the meantime. pageIndex,
 * orderList, isSearch and search are shared by all these callbacks.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.sdk.android.tbrest.utils.StringUtils;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.callback.MyTextWatcher;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.OrderUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.MoreListView;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.SingleChoiceDialog2;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as both the pull-to-refresh listener and the list's load-more listener, so a swipe lands in
 * onRefresh and reaching the end of the list lands in onLoadMoreList.
 */
public class NewworkAppointFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MoreListView.OnMoreListViewListener {
    private SwipeRefreshLayout refreshLayout;
    private EmptyLayout mListView;
    private LinearLayout ll_select;
    private ClearEditText na_edit_search;
    private TextView na_tv_number, joinButton, joinTextHint;
    /**
     * Next page to request. It is 1 for the first page, and updateUi increments it after each page
     * arrives, so the following onLoadMoreList asks for the page after it.
     */
    private int pageIndex;
    private List<OrdersBean> orderList;
    private CommonAdapter<OrdersBean> commonAdapter;
    /**
     * searchContext is the text sent as cpo on each request. search holds text typed while a query
     * is running so updateUi can start it once the current page lands; it is null when nothing is
     * pending.
     */
    private String searchContext, search;
    /**
     * netOrderType is 1 until the argument is read. selectPos is the filter dialog row (0 to 2)
     * and pickupWay is its request value: row 0 maps to -1 (no filter), row 1 to 0 and row 2 to 1.
     */
    private int netOrderType = 1, selectPos = 0,pickupWay = -1;
    /**
     * isEventBusList marks that an UpDataListEvent for this tab arrived, so onResume reloads.
     * isSearch stays true from the start of a search request until its page or error comes back,
     * and it blocks new searches meanwhile.
     */
    private boolean isEventBusList, isSearch;
    private RelativeLayout joinLayout;
    private ClipboardManager mClipboardManager;

    /**
     * Stores the key under "status". onFragmentFirstVisible and onResume read it back through
     * getArguments without a null check, so tabs should be created through this method.
     */
    public static Fragment newInstance(int key) {
        Fragment fragment = new NewworkAppointFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("status", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int onCreateResource() {
        return R.layout.activity_newwork_appoint;
    }

    @Override
    public void initView(View rootView) {
        na_edit_search = rootView.findViewById(R.id.na_edit_search);
        na_tv_number = rootView.findViewById(R.id.na_tv_number);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        mListView = rootView.findViewById(R.id.lv_order);
        ll_select = rootView.findViewById(R.id.ll_select);
        joinLayout = rootView.findViewById(R.id.joinLayout);
        joinButton = rootView.findViewById(R.id.joinButton);
        joinTextHint = rootView.findViewById(R.id.joinTextHint);
        mClipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // netOrderType 3 and 4 open the recharge page with type MT or KB, and every other
                // tab opens the external-services page. Each path carries the stored merchantId
                // and pMid, which default to empty strings.
                if (netOrderType == 3)
                    openMini("pagesCollectShoes/jdLogistics/recharge?id=1231&type=MT&mId=" + SPUtils.get(GApp.getgApp(), "merchantId", "") + "&pMid=" + SPUtils.get(GApp.getgApp(), "pMid", ""));
                else if (netOrderType == 4)
                    openMini("pagesCollectShoes/jdLogistics/recharge?id=1231&type=KB&mId=" + SPUtils.get(GApp.getgApp(), "merchantId", "") + "&pMid=" + SPUtils.get(GApp.getgApp(), "pMid", ""));
                else
                    openMini("pagesCollectShoes/collectShoes/externalServices?type=3&mId=" + SPUtils.get(GApp.getgApp(), "merchantId", "") + "&pMid=" + SPUtils.get(GApp.getgApp(), "pMid", ""));
            }
        });
        ll_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling resets the filter to all rows, and confirming maps the chosen row to
                // pickupWay. Both refresh from page 1 because the filter changes which orders are
                // requested.
                SingleChoiceDialog2.BuildDialog(getActivity())
                        .setSelectPos(selectPos)
                        .setHint("按揽收方式查询")
                        .setSelectItems(new String[]{"全部", "门店上门取件", "京东物流取件"})
                        .setLeftTextOrOnClick(new SingleChoiceDialog2.OnDialogClickCancel() {
                            @Override
                            public void onCancelClick() {
                                selectPos = 0;
                                pickupWay = -1;
                                onRefresh();
                            }
                        })
                        .setRightTextOrOnClick(new SingleChoiceDialog2.OnDialogClickConfirm() {
                            @Override
                            public void onConfirmClick(int pos) {
                                // For example, choosing row 2 sets pickupWay to 1, so
                                // onLoadMoreList sends pickupWay 1 together with status "1,2".
                                selectPos = pos;
                                if (selectPos == 0)
                                    pickupWay = -1;
                                else if (selectPos == 1)
                                    pickupWay = 0;
                                else if (selectPos == 2)
                                    pickupWay = 1;
                                onRefresh();
                            }
                        })
                        .show();
            }
        });
        na_edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action only starts a query when none is running and some
                // text has been typed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!isSearch && !TextUtils.isEmpty(searchContext)) {
                        hideSoftInput();
                        search = null;
                        isSearch = true;
                        onRefresh();
                    }
                }
                // Returning false leaves the action to the editor's default handling as well.
                return false;
            }
        });
        na_edit_search.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.SearchData() {
            @Override
            public void load(String searchStr) {
                searchContext = searchStr;
                search = searchStr;
                // Typed text starts a query by itself only when it is 11 or 4 characters long and
                // no query is running. Text of any other length, or text typed during a load, is
                // still kept in search, so the next completed page replays it. For example,
                // clearing the box during a load makes updateUi query with empty text and reload
                // the unfiltered list.
                if (isSearch || TextUtils.isEmpty(searchStr) || !(searchStr.length() == 11 || searchStr.length() == 4)) {
                    OkLogger.i("-->正在加载--》");
                    return;
                }
                OkLogger.i("-->可进入--》");
                // Clearing search before refreshing stops updateUi from replaying the same text a
                // second time. A list load still running is cancelled, so its page is not mixed
                // into the results.
                search = null;
                isSearch = true;
                OkGo.getInstance().cancelTag(NewworkAppointFragment.this);
                onRefresh();
            }
        }, refreshLayout));
        // The search button follows the same rule as the keyboard search action.
        rootView.findViewById(R.id.searchTextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSearch && !TextUtils.isEmpty(searchContext)) {
                    hideSoftInput();
                    search = null;
                    isSearch = true;
                    onRefresh();
                }
            }
        });
        // Registered here and unregistered in onDestroy. onEvent only sets a flag, and onResume
        // performs the reload.
        EventBus.getDefault().register(this);
        orderList = new ArrayList<>();
        // Fills one row in three status groups. Status 1 or 2 shows pickup details, status 12 or
        // any row with sendStatus 1 shows delivery details, and status 3 shows the opened order.
        // The contact, order number, waybill, copy button and source lines then follow for every
        // row.
        commonAdapter = new CommonAdapter<OrdersBean>(getActivity(), orderList, R.layout.item_reserve) {
            @Override
            public void convert(ViewHolder helper, OrdersBean item) {
                int itemStatus = item.getStatus();
                int itemPickupWay = item.getPickupWay();
                int itemDeliverType = item.getDeliverType();
                int itemSendStatus = item.getSendStatus();

                helper.setVisibility(R.id.tv_canvassWay, View.VISIBLE);

                // Status 1 reads as awaiting confirmation. Status 2 splits by pickupWay: 0 means
                // store pickup and 1 means logistics pickup, each with its own label and badge
                // colour.
                if (itemStatus == 1 || itemStatus == 2) {
                    String canvassWay = "揽收方式：";
                    if (itemStatus == 1) {
                        helper.setText(R.id.tv_type, "预约待确认");
                        helper.setBackground(R.id.tv_type, R.drawable.shape_icon_orange);

                        canvassWay += "上门取件";
                    } else if (itemStatus == 2 && itemPickupWay == 0) {
                        helper.setText(R.id.tv_type, "订单待取件");
                        helper.setBackground(R.id.tv_type, R.drawable.shape_icon_blue);

                        canvassWay += "门店上门取件";
                    }

                    if (itemStatus == 2 && itemPickupWay == 1) {
                        helper.setText(R.id.tv_type, "物流待取件");
                        helper.setBackground(R.id.tv_type, R.drawable.shape_icon_purple);

                        canvassWay += "京东物流取件";
                    }
                    helper.setText(R.id.tv_canvassWay, canvassWay);

                    // Start and end times come from nested date objects. Any exception there, such
                    // as a missing time, falls back to showing the label alone.
                    try {
                        helper.setText(R.id.tv_date, "预约时间: " + ToolsUtils.getData(item.getOrderStartTime().get$date()) + ToolsUtils.getTime(item.getOrderEndTime().get$date()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        helper.setText(R.id.tv_date, "预约时间: ");
                    }

                    if (!TextUtils.isEmpty(item.getAddress())) {
                        helper.setVisibility(R.id.address_layout, View.VISIBLE);
                        helper.setText(R.id.tv_address_type, "揽收地址: ");
                        helper.setText(R.id.tv_address, item.getAddress());
                    } else {
                        helper.setVisibility(R.id.address_layout, View.GONE);
                    }
                } else if (itemStatus == 12 || itemSendStatus == 1) {
                    if (itemStatus == 10 && itemSendStatus == 1) {
                        helper.setText(R.id.tv_type, "预约待确认");
                        helper.setBackground(R.id.tv_type, R.drawable.shape_icon_orange);
                    } else if (itemStatus == 12 && itemSendStatus == 1 && itemDeliverType != 4) {
                        helper.setText(R.id.tv_type, "门店待送件");
                        helper.setBackground(R.id.tv_type, R.drawable.shape_icon_blue);
                    } else if (itemStatus == 12 && itemSendStatus == 1 && itemDeliverType == 4) {
                        helper.setText(R.id.tv_type, "物流待送件");
                        helper.setBackground(R.id.tv_type, R.drawable.shape_icon_purple);
                    }
                    // deliverType 1 and 4 have their own text; every other value reads as door
                    // delivery.
                    String canvassWay = "交付方式：";
                    if (itemDeliverType == 1) {
                        canvassWay += "门店上门送件";
                    } else if (itemDeliverType == 4) {
                        canvassWay += "京东物流送件";
                    } else {
                        canvassWay += "上门送件";
                    }
                    helper.setText(R.id.tv_canvassWay, canvassWay);
                    // Time and address come from sendInfo. When sendInfo is null, the date and
                    // address views are not set here.
                    OrdersBean.SendInfo info = item.getSendInfo();
                    if (info != null) {
                        try {
                            helper.setText(R.id.tv_date, "预约时间: " + info.getTime_str());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        helper.setText(R.id.tv_address_type, "送件地址: ");
                        helper.setText(R.id.tv_address, info.getProvince() + info.getCity() + info.getDistrict() + info.getAddress());
                    }

                } else if (itemStatus == 3) {
                    // Opened orders show the receive time and, when a clothes count exists, that
                    // count. Without a count the way line is hidden.
                    helper.setText(R.id.tv_type, "已开单");
                    helper.setText(R.id.tv_date, "开单：" + ToolsUtils.getData(item.getCReceivedTime().get$date()));
                    helper.setText(R.id.tv_address_type, "地址: ");
                    helper.setText(R.id.tv_address, item.getAddress());
                    if (!StringUtils.isEmpty(item.getRecordClothesCount()))
                        helper.setText(R.id.tv_canvassWay, "衣物：" + item.getRecordClothesCount() + "件");
                    else
                        helper.setVisibility(R.id.tv_canvassWay, View.GONE);
                }

                // The contact name is added in brackets after the phone only when it is non-empty.
                String contact = item.getContact();
                if (contact != null && contact.length() > 0) {
                    helper.setText(R.id.tv_phone, "手机: " + item.getPhone() + "(" + contact + ")");
                } else
                    helper.setText(R.id.tv_phone, "手机: " + item.getPhone());

                // The verify icon is shown only for status 2.
                if (item.getStatus() == 2) {
                    helper.setVisibility(R.id.iv_verify, View.VISIBLE);
                } else {
                    helper.setVisibility(R.id.iv_verify, View.GONE);
                }

                helper.setText(R.id.tv_orderNo, "订单编号: " + item.getOrderNo());
                // Only the last waybill number is shown, so an array of "A1" and "B2" displays B2.
                // A null or empty array hides the line.
                String[] waybillNo = item.getWaybillNo();
                if (waybillNo != null && waybillNo.length > 0) {
                    String logisticsNo = "物流单号: " + waybillNo[waybillNo.length - 1];
                    helper.setText(R.id.tv_logisticsNo, logisticsNo);
                    helper.setVisibility(R.id.tv_logisticsNo, View.VISIBLE);
                } else
                    helper.setVisibility(R.id.tv_logisticsNo, View.GONE);

                // Copies name, phone and address as plain text, then shows what was copied for
                // 1500 ms.
                helper.setOnClickListener(R.id.copyText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String content = "姓名：" + item.getContact()
                                + " 电话："
                                + item.getPhone() + "\n地址："
                                + item.getAddress();
                        ClipData mClipData = ClipData.newPlainText("xyj ClipData", content);
                        mClipboardManager.setPrimaryClip(mClipData);
                        ToolsUtils.show(getContext(), "复制内容如下：", content, 1500L, null);
                    }
                });

                // Source, third-party product and count lines are only shown for rows with
                // pathFlag above 0. Flags 3, 4 and 7 show the booked item and price, and count the
                // booking in portions instead of pieces.
                if (item.getPathFlag() > 0) {
                    helper.setVisibility(R.id.orderSourceText, View.VISIBLE);
                    helper.setText(R.id.orderSourceText, "订单来源: " + OrderUtils.getOrderSource(item.getPathFlag(), item.getPointName()));
                    helper.setVisibility(R.id.copyText, View.VISIBLE);

                    if ((item.getPathFlag() == 3 || item.getPathFlag() == 4 || item.getPathFlag() == 7) && !TextUtils.isEmpty(item.getThird_product_name())) {
                        helper.setVisibility(R.id.productNameText, View.VISIBLE);
                        helper.setText(R.id.productNameText, "预约项目: " + item.getThird_product_name());
                    } else
                        helper.setVisibility(R.id.productNameText, View.GONE);

                    // The amount is passed through AmountUtils.changeF2YAndZero. If that throws,
                    // the raw value is shown instead.
                    if ((item.getPathFlag() == 3 || item.getPathFlag() == 4 || item.getPathFlag() == 7) && item.getThird_product_real_amount() != null) {
                        helper.setVisibility(R.id.thirdProductRealAmount, View.VISIBLE);
                        try {
                            helper.setText(R.id.thirdProductRealAmount, "支付价格: " + AmountUtils.changeF2YAndZero(item.getThird_product_real_amount()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            helper.setText(R.id.thirdProductRealAmount, "支付价格: " + item.getThird_product_real_amount());
                        }
                    } else
                        helper.setVisibility(R.id.thirdProductRealAmount, View.GONE);

                    if (!TextUtils.isEmpty(item.getAboutClothesNum())) {
                        helper.setVisibility(R.id.aboutClothesNumText, View.VISIBLE);
                        if (item.getPathFlag() == 3 || item.getPathFlag() == 4 || item.getPathFlag() == 7)
                            helper.setText(R.id.aboutClothesNumText, "预约份数: " + item.getAboutClothesNum() + "份");
                        else
                            helper.setText(R.id.aboutClothesNumText, "预约件数: " + item.getAboutClothesNum() + "件");
                    } else
                        helper.setVisibility(R.id.aboutClothesNumText, View.GONE);
                } else {
                    helper.setVisibility(R.id.orderSourceText, View.GONE);
                    helper.setVisibility(R.id.productNameText, View.GONE);
                    helper.setVisibility(R.id.thirdProductRealAmount, View.GONE);
                    helper.setVisibility(R.id.aboutClothesNumText, View.GONE);
                }
            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on positions beyond the loaded orders are ignored.
                if (position > orderList.size() - 1) {
                    return;
                }
                Intent intent = new Intent(getActivity(), OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", false);
                // The detail screen gets the order id and eventbusType netOrderType + 700, for
                // example 703 on tab 3. onEvent matches events against the same sum.
                intent.putExtra("orderId", orderList.get(position).get_id().get$oid());
                intent.putExtra("eventbusType", netOrderType + 700);
                // payShow is also withheld on tab 6, whatever the sendStatus.
                if (orderList.get(position).getSendStatus() != 1 && netOrderType != 6)//等于1不显示,等于0显示以及其他情况也显示
                    intent.putExtra("payShow", 1);

                startActivity(intent);
            }
        });
        //设置颜色（参数是int数组，所以可以设置多个颜色）
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // Registers this fragment for end-of-list loads and passes refreshLayout along with it.
        mListView.setOnMoreListViewListener(this, refreshLayout);
    }

    /**
     * Runs for each successful page. Page 1 replaces the list and later pages append to it.
     * pageIndex then points at the next page, so after page 1 loads it is 2.
     */
    private synchronized void updateUi(List<OrdersBean> orderList2) {
        if (pageIndex == 1)
            orderList.clear();
        pageIndex += 1;
        orderList.addAll(orderList2);
        commonAdapter.notifyDataSetChanged();
        // Hands the list the next page number and the size of the page just added.
        mListView.loadMore(pageIndex, orderList2.size());
        OkLogger.i("-->加载结束");
        // Ending the search here lets a pending search run: text typed during the load becomes the
        // query, and the list refreshes from page 1.
        isSearch = false;
        if (search != null) {
            searchContext = search;
            search = null;
            onRefresh();
            OkLogger.i("-->在加载--》");
        }
    }

    //刷新
    @Override
    public synchronized void onRefresh() {
        // Resets to page 1 and empties both the list and the adapter before requesting, so old
        // rows are not shown while the first page loads.
        pageIndex = 1;
        orderList.clear();
        mListView.clearAll();
        commonAdapter.notifyDataSetChanged();
        onLoadMoreList();
    }

    //加载更多
    @Override
    public synchronized void onLoadMoreList() {
        // The request is tagged with this fragment so that OkGo.cancelTag in the text watcher can
        // drop it.
        PostRequest<LzyResponse<OrderListBean>> post = OkGo.<LzyResponse<OrderListBean>>post("https://api.laundry.example/acc/soa/appApi/getOrderListByStatus")
                .tag(this)
                .params("pageIndex", pageIndex);
        // cpo is sent only for non-empty search text; without it the request carries no search
        // term.
        if (searchContext != null && searchContext.length() > 0)
            post.params("cpo", searchContext);
        post.params("sortType", 3);

        // pickupWay 0 narrows the status to 2 only. pickupWay 1 keeps statuses 1 and 2 and sends
        // the filter. -1 sends no pickupWay at all.
        if (pickupWay == 0){
            post.params("status", 2);
            post.params("pickupWay", pickupWay); //默认-1 0：门店上门取件 1：京东物流取件
        } else if(pickupWay == 1){
            post.params("pickupWay", pickupWay); //默认-1 0：门店上门取件 1：京东物流取件
            post.params("status", "1,2");
        }else {
            post.params("status", "1,2");
        }

        // Tab 2 asks for pathFlag values 2, 5, 6 and 9 together, and other positive tabs send
        // their own number. Zero or below sends hasRetail instead.
        if (netOrderType > 0) {
            if (netOrderType == 2)
                post.params("pathFlag", "2,5,6,9");
            else
                post.params("pathFlag", netOrderType);
        }else{
            post.params("hasRetail", true);
        }
        post.execute(new JsonCallback<LzyResponse<OrderListBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<OrderListBean>> response) {
                // The orders list from the response body goes straight to updateUi.
                updateUi(response.body().getData().getOrders());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // OkGo calls this after both success and error, so the spinner stops and
                // pull-to-refresh is re-enabled either way.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onError(Response<LzyResponse<OrderListBean>> response) {
                super.onError(response);
                // Clearing isSearch lets the next search start after a failure. Pending search
                // text is kept, but it is not replayed until a later load succeeds.
                isSearch = false;
                HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                // Code 503 only shows a toast and the retry hint. Other errors show a dialog whose
                // confirm button sets the same hint.
                if (exception.getCode() == 503) {
                    ToastUtils.showLong("网络连接不稳定，请重试。");
                    na_tv_number.setText("查询失败,请刷新");
                    return;
                }
                DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "查询失败", exception.getInfo(), "关闭",
                        new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                na_tv_number.setText("查询失败,请刷新");
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * 唤起小程序
     *
     * @param path
     */
    private void openMini(String path) {
        // Builds the launch request for the given mini-program path, asks for the preview type and
        // sends it through the WeChat API created for this context.
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    @Override
    public void onDestroy() {
        // Removes the subscription made in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpDataListEvent event) {
        // Only events with type netOrderType + 700 concern this tab, and the reload waits for
        // onResume.
        if (event.getType() == netOrderType + 700)
            isEventBusList = true;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Channels 3, 4 and 7 each need their stored open flag. When that flag is false, the join
        // panel replaces the list and no request is made.
        netOrderType = getArguments().getInt("status");

        if (netOrderType == 3 && (boolean) SPUtils.get(getContext(), "mtOpenConfig", false) == false) {
            joinLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            joinTextHint.setText("您还没有开通美团到家业务");
            return;
        }
        if (netOrderType == 4 && (boolean) SPUtils.get(getContext(), "aliOpenConfig", false) == false) {
            joinLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            joinTextHint.setText("您还没有加入阿里城市好店");
            return;
        }
        if (netOrderType == 7 && (boolean) SPUtils.get(getContext(), "dyOpenConfig", false) == false) {
            joinLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            joinTextHint.setText("您还没有加入抖音团购业务");
            return;
        }

        joinLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);

        na_tv_number.setVisibility(View.GONE);
        // Shows the spinner and loads page 1 once the tab is first visible.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onResume() {
        // Reads netOrderType again so that the event match and the reload use this tab's value.
        netOrderType = getArguments().getInt("status");
        OkLogger.i("-->触发onResume--》" + isEventBusList + " netOrderType==" + netOrderType);
        super.onResume();
        // The flag is cleared before reloading, so one matching event causes one reload.
        if (isEventBusList) {
            isEventBusList = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }
}
