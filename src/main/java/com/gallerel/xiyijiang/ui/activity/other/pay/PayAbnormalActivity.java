/*
 * Loads a server list of orders, keeps only types 1 and 3–9, and shows them in a pull-to-refresh
 * list titled "异常订单". Each row's layout depends on the order's status and type, and tapping a row
 * opens a follow-up screen for that order. Data flows from loadData or onRefresh to
 * onLoadMoreList, which posts the request. The shared jsonCallback then refills orderList and
 * calls updateUi. An UpDataListEvent of type 26 sets a flag that onResume consumes to fetch the
 * list again, so EventBus registration in initData must be paired with the unregister in
 * onDestroy.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ExcptionOrderBean;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.ClearEditText;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PayAbnormalActivity extends BaseActivity
        implements MoreListView.OnMoreListViewListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing list shared by the adapter and the click listener, so a clicked position indexes it
     * directly; only jsonCallback.onSuccess clears and refills it.
     */
    private List<OrdersBean> orderList;
    private CommonAdapter commonAdapter;
    private EmptyLayout mListView;
    private SwipeRefreshLayout refreshLayout;
    private boolean isSearch;
    private ClearEditText mEditSearch;
    /**
     * When non-null and non-empty, this is sent as the queryStr request parameter; otherwise the
     * request carries no filter.
     */
    private String searchContext;
    /**
     * Set by onEvent and consumed by onResume, so at most one reload happens each time the screen
     * comes back to the foreground.
     */
    private boolean isEventBusList;
    private TextView tv_statistics;

    @Override
    public void initUI() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mListView = (EmptyLayout) findViewById(R.id.lv_order);
        mEditSearch = (ClearEditText) findViewById(R.id.edit_search);
        // The search box, its container and the statistics line belong to the shared list layout
        // and are hidden because this screen does not use them.
        mEditSearch.setVisibility(View.GONE);
        findViewById(R.id.editSearchLayout).setVisibility(View.GONE);
        tv_statistics = (TextView)findViewById(R.id.tv_statistics);
        tv_statistics.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        setToolBarTitle("异常订单");

        orderList = new ArrayList<>();

        // Must happen before any event can arrive; onDestroy unregisters this same instance.
        EventBus.getDefault().register(this);
        commonAdapter = new CommonAdapter<OrdersBean>(this, orderList, R.layout.item_payabnormal) {
            @Override
            public void convert(ViewHolder helper, OrdersBean item) {
                helper.setText(R.id.tv_orderid,"订单编号："+item.getOrderNo());
                String contact = item.getContact();
                if (contact!=null&&contact.length()>0){
                    helper.setText(R.id.tv_phone, "手机：" + item.getPhone() +"（"+ contact + "）");
                }else {
                    helper.setText(R.id.tv_phone, "手机：" + item.getPhone());
                }
                // tv_type is made visible first because the status-21 branch hides it, and a row's
                // views may still carry state from the item they showed before.
                helper.setVisibility(R.id.tv_type,View.VISIBLE);
                // Status 21 rows show no type badge, info line or wait marker, only the
                // pre-received time; a null preCReceivedTime leaves the time text empty after the
                // label.
                if (item.getStatus()==21){
                    helper.setVisibility(R.id.tv_type,View.GONE);
                    helper.setVisibility(R.id.tv_info,View.GONE);
                    helper.setVisibility(R.id.tv_wait,View.GONE);
                    String time="";
                    if (item.getPreCReceivedTime()!=null){
                        time = ToolsUtils.getData(item.getPreCReceivedTime().get$date());
                    }
                    helper.setText(R.id.tv_time,"待开单时间："+time);
                }else {
                    // Every type that passes the onSuccess filter (1, 3–9) lands in one of these
                    // branches, so tv_type and tv_info are always set for the rows shown.
                    helper.setVisibility(R.id.tv_wait,View.VISIBLE);
                    int type = item.getType();
                    if (type == 1) {
                        //收衣订单
                        helper.setText(R.id.tv_type,"收衣订单");
                        helper.setBackground(R.id.tv_type,R.drawable.shape_payabormal);
                        helper.setVisibility(R.id.tv_info, View.GONE);
                    } else if (type==3||type==6) {
                        //充值订单
                        helper.setText(R.id.tv_type,"充值订单");
                        helper.setBackground(R.id.tv_type,R.drawable.shape_payarechargecard);
                        helper.setText(R.id.tv_info, "卡名称：" + item.getCardName());
                        helper.setVisibility(R.id.tv_info, View.VISIBLE);
                    }else if (type==5||type==7){
                        //办卡订单
                        helper.setText(R.id.tv_type,"办卡订单");
                        helper.setBackground(R.id.tv_type,R.drawable.shape_payahandlecard);
                        helper.setText(R.id.tv_info, "卡名称：" + item.getCardName());
                        helper.setVisibility(R.id.tv_info, View.VISIBLE);
                    } else if (type==4||type==8 || type==9) {
                        //销账订单
                        helper.setText(R.id.tv_type,"销账订单");
                        helper.setBackground(R.id.tv_type,R.drawable.shape_payxiaozhang);
                        // If the conversion throws, the exception is
                        // caught and tv_info is cleared, but the row still renders.
                        try {
                            // realFee is converted by AmountUtils.changeF2Y and suffixed with 元,
                            // and the conversion sits in a try block so a bad amount blanks the
                            // line instead of breaking the row.
                            helper.setText(R.id.tv_info, "销账金额：" + AmountUtils.changeF2Y(item.getRealFee())+"元");
                        } catch (Exception e) {
                            helper.setText(R.id.tv_info, "");
                            e.printStackTrace();
                        }
                        helper.setVisibility(R.id.tv_info, View.VISIBLE);
                    }
                    // The creation time is formatted by ToolsUtils.getData from the $date value.
                    helper.setText(R.id.tv_time,"创建时间："+ToolsUtils.getData(item.getCreateTime().get$date()));
                }
            }
        };

        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrdersBean listBean = orderList.get(position);
                // Status 21 is checked before type, so such a row opens OrderDeterMineActivity
                // with isPayAbnorma set whatever its type.
                if (listBean.getStatus()==21){
                    Intent intent = new Intent(PayAbnormalActivity.this, OrderDeterMineActivity.class);
                    intent.putExtra("showShopValue",true);
                    intent.putExtra("orderId",listBean.get_id().get$oid());
                    intent.putExtra("isPayAbnorma",true);
                    startActivity(intent);
                }else {
                    int type = listBean.getType();
                    // Type 1 orders open the same screen as status 21, but without the
                    // isPayAbnorma extra.
                    if (type == 1) {
                        Intent intent = new Intent(PayAbnormalActivity.this, OrderDeterMineActivity.class);
                        intent.putExtra("showShopValue",true);
                        intent.putExtra("orderId",listBean.get_id().get$oid());
                        startActivity(intent);
                    } else {
                        // All remaining types (3–9) go to the detail screen with the whole bean
                        // plus individual fields; the card-related extras are added only when
                        // cardId is present, and ruleId only when it is also non-null.
                        Intent intent = new Intent(PayAbnormalActivity.this, PayAbnormalDetailActivity.class);
                        intent.putExtra("orderId", listBean.get_id().get$oid());
                        intent.putExtra("ordersBean", listBean);
                        IdBean cardId = listBean.getCardId();
                        intent.putExtra("fee", listBean.getRealFee());
                        if (cardId != null) {
                            intent.putExtra("cardType",listBean.getCardType());
                            intent.putExtra("cardSubCount",listBean.getCardSubCount());
                            intent.putExtra("cardId",cardId.get$oid());
                            intent.putExtra("givefee", listBean.getGivefee());
                            intent.putExtra("givefee", listBean.getGivefee());
                            IdBean ruleId = listBean.getRuleId();
                            if (ruleId!=null){
                                intent.putExtra("ruleId",ruleId.get$oid());
                            }
                        }
                        intent.putExtra("originalMid", listBean.getOriginalMid(PayAbnormalActivity.this));
                        intent.putExtra("qrCode", listBean.getQrCode());
                        intent.putExtra("userId",listBean.getUserId().get$oid());
                        intent.putExtra("type",listBean.getType());
                        intent.putExtra("orderNo",listBean.getOrderNo());
                        intent.putExtra("phone",listBean.getPhone());
                        intent.putExtra("contact",listBean.getContact());
                        intent.putExtra("cardName",listBean.getCardName());
                        intent.putExtra("realfee",listBean.getRealFee());
                        intent.putExtra("payType",listBean.getPayType());
                        intent.putExtra("createTime",listBean.getCreateTime().get$date());
                        // Request code 26 matches the UpDataListEvent type that onEvent reacts to,
                        // and that event is how this list learns to reload.
                        startActivityForResult(intent, 26);
                    }
                }
            }
        });

        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent,
                R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        mListView.setOnMoreListViewListener(this, refreshLayout);
    }

    @Override
    protected void loadData() {
        // The spinner is shown by hand because calling onRefresh directly does not trigger
        // SwipeRefreshLayout's own indicator.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_search_empty_listview;
    }

    /**
     * Called after orderList has been refilled, so the adapter redraws from the new contents and
     * the list's loading state is closed with loadFinsh.
     */
    private void updateUi() {
        commonAdapter.notifyDataSetChanged();

        mListView.loadFinsh();
        OkLogger.i("-->加载结束");
        isSearch = false;
    }

    @Override
    public void onLoadMoreList() {
        // Acts as a full reload, not a next page: it sends the same request as a refresh, and
        // onSuccess clears orderList before adding. Load-more and pull-to-refresh therefore
        // produce the same list.
        HttpParams httpParams = new HttpParams();
        if (searchContext!=null&&searchContext.length()>0){
            httpParams.put("queryStr",searchContext);
        }
        // tag(this) ties the request to this activity so it can be looked up or cancelled by tag.
        OkGo.<LzyResponse<ExcptionOrderBean>>post(Urls.URL_getExceptionOrderList)
                .tag(this)
                .params(httpParams)
                .execute(jsonCallback);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent) {
        // Other event types are ignored; the flag only defers the reload until onResume rather
        // than fetching immediately.
        if (upDataListEvent.getType() == 26) {
            isEventBusList = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isEventBusList) {
            // The flag is cleared before fetching, so a later resume without a new event does not
            // fetch again.
            isEventBusList = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
            OkLogger.i("刷新异常列表");
        }
    }

    @Override
    public synchronized void onRefresh() {
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }

    /**
     * One callback instance serves every request, so responses from overlapping requests all
     * rewrite the same orderList.
     */
    JsonCallback<LzyResponse<ExcptionOrderBean>> jsonCallback = new JsonCallback<LzyResponse<ExcptionOrderBean>>() {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<ExcptionOrderBean>> response) {
            // The list, the EmptyLayout's own contents and the adapter's views are all reset
            // before new data is added, so a response always replaces rather than appends.
            orderList.clear();

            mListView.clearAll();
            commonAdapter.notifyDataSetInvalidated();
            List<OrdersBean> list = response.body().getData().getList();
            for (OrdersBean ordersBean : list) {
                int type = ordersBean.getType();
                // Keeps type 1 and types 3 through 9; for example, type 2 or type 10 is dropped
                // and never shown.
                if (type==1 ||  (type>2&&type<10)){
                    orderList.add(ordersBean);
                }
            }
            updateUi();
        }

        @Override
        public synchronized void onFinish() {
            super.onFinish();
            // onFinish runs after the request ends, so the spinner stops on both success and
            // failure.
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void addMenu(Menu menu) {
        // The inflated hint view is always shown in the toolbar, and tapping it opens the
        // settle_str text dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.menu_hint, null);
        menu.add("").setActionView(view).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintConsequent();
            }
        });
    }

    private void hintConsequent() {
        // Both dialog callbacks only dismiss, so the dialog is informational and neither choice
        // changes the list.
        DialogUtils.showNoButtonTextDialog(this, getResources().getString(R.string.settle_str),
                new DialogUtils.MyDialogInterface() {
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
