/*
 * Shows a pull-to-refresh list of abnormal orders loaded from the exception-order endpoint, with
 * the search box and statistics line hidden. initView finds the views and calls initData, which
 * builds the adapter over orderList, sets the row click routing and the refresh listeners, and
 * registers with EventBus. First visibility, a pull-to-refresh, a load-more and a flagged resume
 * all go through onRefresh to onLoadMoreList, whose response jsonCallback filters into orderList
 * before notifying the list. A type-26 UpDataListEvent only sets isEventBusList, and the reload
 * waits until the next onResume.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.ExcptionOrderBean;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.ui.activity.other.pay.PayAbnormalDetailActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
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

public class AbnormalOrderFragment extends BaseFragment  implements MoreListView.OnMoreListViewListener,SwipeRefreshLayout.OnRefreshListener{

    /**
     * Serves as the list view: it takes the adapter and item clicks, is emptied before each
     * reload, and is told when loading is finished.
     */
    private EmptyLayout mListView;

    private SwipeRefreshLayout refreshLayout;
  private ClearEditText mEditSearch;
  private TextView tv_statistics;
  /**
   * Set by onEvent and cleared in onResume, so each matching event causes at most one reload.
   */
  private boolean isEventBusList;


    /**
     * The same instance is handed to the adapter and read by the click handler, so jsonCallback
     * must clear and refill it in place rather than replace it.
     */
    private List<OrdersBean> orderList;
    private CommonAdapter commonAdapter;

    @Override
    public int onCreateResource() {
        return R.layout.common_search_empty_listview;
    }

    @Override
    public void initView(View view) {

        refreshLayout = view.findViewById(R.id.refreshLayout);

        mListView = view.findViewById(R.id.lv_order);
        mEditSearch = view.findViewById(R.id.edit_search);
        // The search box and its container are hidden, so this screen never filters; every request
        // sends the same empty parameters.
        mEditSearch.setVisibility(View.GONE);
        view.findViewById(R.id.editSearchLayout).setVisibility(View.GONE);

        tv_statistics = view.findViewById(R.id.tv_statistics);

        tv_statistics.setVisibility(View.GONE);


        // Must run after the lookups above, because it attaches the adapter and listeners to
        // refreshLayout and mListView.
        initData();
    }

    public void initData() {

        orderList = new ArrayList<>();

        //强制注册
        EventBus.getDefault().register(this);

        // Row views are recycled, so every branch below sets visibility explicitly instead of
        // relying on a row's earlier state.
        commonAdapter =new CommonAdapter<OrdersBean>(getActivity(), orderList, R.layout.item_payabnormal) {
            @Override
            public void convert(ViewHolder helper, OrdersBean item) {

                helper.setText(R.id.tv_orderid,"订单编号："+item.getOrderNo());
                //姓名
                String contact = item.getContact();
                // The contact is added in parentheses only when it is non-empty; for example,
                // phone 123 with contact X gives "手机：123（X）".
                if (contact != null && contact.length() > 0){
                    helper.setText(R.id.tv_phone,"手机："+item.getPhone()+"（"+contact+"）");
                }else {
                    helper.setText(R.id.tv_phone,"手机："+item.getPhone());
                }

                // Re-shown here because a recycled row may still carry GONE from an earlier
                // status-21 binding.
                helper.setVisibility(R.id.tv_type,View.VISIBLE);

                if (item.getStatus() == 21){//待开单
                    helper.setVisibility(R.id.tv_type,View.GONE);
                    helper.setVisibility(R.id.tv_info,View.GONE);
                    helper.setVisibility(R.id.tv_wait,View.GONE);

                    String time = "";
                    // With no pre-received time the label shows an empty time rather than failing.
                    if (item.getPreCReceivedTime() != null){
                        time = ToolsUtils.getData(item.getPreCReceivedTime().get$date());
                    }

                    helper.setText(R.id.tv_time,"待开单时间："+time);
                }else {
                    // Re-shown for the same recycling reason as tv_type.
                    helper.setVisibility(R.id.tv_wait,View.VISIBLE);

                    int type = item.getType();
                    if (type == 1) {

                        helper.setText(R.id.tv_type, "收衣订单");
                        helper.setBackground(R.id.tv_type,R.drawable.shape_payabormal);
                        // Type 1 rows have no card or amount line, so tv_info is hidden.
                        helper.setVisibility(R.id.tv_info, View.GONE);

                    } else if (type == 5||type == 7) {

                        helper.setText(R.id.tv_type, "办卡订单");
                        helper.setBackground(R.id.tv_type,R.drawable.shape_payahandlecard);

                        helper.setText(R.id.tv_info,"卡名称："+item.getCardName());
                        helper.setVisibility(R.id.tv_info, View.VISIBLE);

                    } else if (type == 3||type == 6) {
                        helper.setText(R.id.tv_type, "充值订单");
                        helper.setBackground(R.id.tv_type,R.drawable.shape_payarechargecard);
                        helper.setText(R.id.tv_info,"卡名称："+item.getCardName());
                        helper.setVisibility(R.id.tv_info, View.VISIBLE);

                    } else if (type == 4||type == 8||type == 9) {
                        helper.setText(R.id.tv_type, "销账订单");
                        helper.setBackground(R.id.tv_type,R.drawable.shape_payxiaozhang);
                        // If the conversion throws, the error is logged, tv_info is cleared and
                        // the row still renders.
                        try {
                            helper.setText(R.id.tv_info,"销账金额："+AmountUtils.changeF2Y(item.getRealFee())+"元");
                        } catch (Exception e) {
                            helper.setText(R.id.tv_info,"");
                            e.printStackTrace();
                        }

                        helper.setVisibility(R.id.tv_info, View.VISIBLE);

                    }

                    // Non-21 rows show the creation time; status-21 rows show the pre-received
                    // time instead.
                    helper.setText(R.id.tv_time,"创建时间："+ToolsUtils.getData(item.getCreateTime().get$date()));

                }

            }

        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position indexes orderList directly, which matches the adapter because
                // both use the same list.
                OrdersBean listBean = orderList.get(position);

                // Status is checked before type, so a status-21 row of any type opens
                // OrderDeterMineActivity with isPayAbnorma set.
                if (listBean.getStatus() == 21){

                    Intent intent = new Intent(getActivity(), OrderDeterMineActivity.class);
                    intent.putExtra("showShopValue",true);
                    intent.putExtra("orderId",listBean.get_id().get$oid());
                    intent.putExtra("isPayAbnorma",true);
                    startActivity(intent);
                    return;
                }

                    int type = listBean.getType();
                    // Type 1 opens the same activity as a pending row but without the isPayAbnorma
                    // extra.
                    if (type == 1) {

                        Intent intent = new Intent(getActivity(), OrderDeterMineActivity.class);
                        intent.putExtra("showShopValue",true);
                        intent.putExtra("orderId",listBean.get_id().get$oid());
                        startActivity(intent);

                    } else {

                        // Every other type, in practice 3 to 9 after the filter in jsonCallback,
                        // opens the payment-exception detail screen with the order's fields as
                        // extras.
                        Intent intent = new Intent(getActivity(), PayAbnormalDetailActivity.class);
                        intent.putExtra("orderId",listBean.get_id().get$oid());
                        intent.putExtra("ordersBean",listBean);

                        IdBean cardId = listBean.getCardId();
                        intent.putExtra("fee",listBean.getRealFee());

                        // Card-related extras are added only when the order has a cardId; ruleId
                        // is optional again inside that case.
                        if (cardId != null){
                            intent.putExtra("cardType",listBean.getCardType());
                            intent.putExtra("cardSubCount",listBean.getCardSubCount());
                            intent.putExtra("cardId",cardId.get$oid());
                            intent.putExtra("givefee",listBean.getGivefee());
                            intent.putExtra("givefee",listBean.getGivefee());
                            IdBean ruleId = listBean.getRuleId();
                            if (ruleId != null){

                                intent.putExtra("ruleId",ruleId.get$oid());
                            }

                        }

                        intent.putExtra("originalMid",listBean.getOriginalMid(getActivity()));
                        intent.putExtra("qrCode",listBean.getQrCode());

                        intent.putExtra("userId",listBean.getUserId().get$oid());
                        intent.putExtra("type",listBean.getType());
                        intent.putExtra("orderNo",listBean.getOrderNo());
                        intent.putExtra("phone",listBean.getPhone());
                        intent.putExtra("contact",listBean.getContact());
                        intent.putExtra("cardName",listBean.getCardName());
                        intent.putExtra("realfee",listBean.getRealFee());
                        intent.putExtra("payType",listBean.getPayType());
                        intent.putExtra("createTime",listBean.getCreateTime().get$date());

                        // Request code 26 is the same value that onEvent checks for in
                        // UpDataListEvent.
                        startActivityForResult(intent,26);
                    }




            }
               });


        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
        // Gives the list the refresh layout along with the load-more callback.
        mListView.setOnMoreListViewListener(this,refreshLayout);
    }

    /**
     * Attaches an empty Bundle so the fragment's arguments are never null.
     */
    public static Fragment newInstance(){
        Fragment f = new AbnormalOrderFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    protected void onFragmentFirstVisible() {
          super.onFragmentFirstVisible();
        // Shows the spinner before the first request; onFinish in jsonCallback hides it again.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * A single callback instance handles every request this fragment sends, whether it comes from
     * a refresh, a load-more or a resume.
     */
    JsonCallback jsonCallback = new JsonCallback<LzyResponse<ExcptionOrderBean>>() {
        @Override
        public synchronized void onSuccess(Response<LzyResponse<ExcptionOrderBean>> response) {
            // Old rows are dropped before the new ones are parsed, so each response replaces the
            // list instead of adding to it.
            orderList.clear();
            mListView.clearAll();
            commonAdapter.notifyDataSetInvalidated();

            ExcptionOrderBean excptionOrderBean = response.body().getData();

            List<OrdersBean> list = excptionOrderBean.getList();
            // A null list leaves the screen empty instead of throwing.
            if (list != null){
                for (OrdersBean bean : list){

                    int type = bean.getType();
                    // Keeps type 1 and types 3 to 9; for example, types 0, 2 and 10 are dropped.
                    if (type == 1||(type>2&&type<10)) {
                        orderList.add(bean);

                    }
                }
            }
            updateUi();

        }
        @Override
        public synchronized void onFinish() {
            super.onFinish();
            // OkGo calls onFinish after both success and error, so the spinner stops either way.
            refreshLayout.setRefreshing(false);
        }
    };

    private void updateUi() {

        commonAdapter.notifyDataSetChanged();
        // Signals the list that loading is done, so a later load-more can be triggered.
        mListView.loadFinsh();
        OkLogger.i("-->加载结束");

    }

    @Override
    public void onLoadMoreList() {

        // No paging parameters are sent, so a load-more fetches the whole list again and onSuccess
        // replaces the rows.
        HttpParams httpParams = new HttpParams();

        String url = Urls.URL_getExceptionOrderList;
        OkGo.<LzyResponse<ExcptionOrderBean>>post(url)
                .tag(this)
                .params(httpParams)
                .execute(jsonCallback);

    }
    @Override
    public void onDestroy() {
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
@Subscribe
    public void onEvent(UpDataListEvent upDataListEvent){

        // Only type 26 marks the list as stale; any other type is ignored.
        if (upDataListEvent.getType() ==26){

            isEventBusList = true;

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before reloading, so a later resume without a new event does not
        // fetch again.
        if (isEventBusList){
            isEventBusList = false;
            refreshLayout.setRefreshing(true);
            onRefresh();
            OkLogger.i("刷新异常列表");
        }



    }


    @Override
    public  synchronized void onRefresh() {
        // A pull-to-refresh and a load-more both end in the same request.
        onLoadMoreList();
        OkLogger.i("------>onRefresh");
    }
}
