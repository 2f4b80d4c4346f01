/*
 * Finds a customer's orders with status 10 or 11 by phone in one request of up to 10000 rows,
 * lists them, and builds a greeting title listing every hanger code, which VoiceService is asked
 * to speak. Tapping a row opens the order detail screen. The activity registers on EventBus; an
 * UpDataListEvent of type 0 only sets a flag, and onResume consumes it by clearing the list and
 * reloading, so a refresh happens when the screen becomes visible again.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab6;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.service.VoiceService;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MemberByStoreListActivity extends BaseActivity {
    private TextView mTvitle;
    private String userId;
    private String name;
    private String phone;
    private ListView mListView;
    private CommonAdapter commonAdapter;
    private List<OrdersBean> orderList;
    private boolean isVoice;
    /**
     * Set by onEvent and reset by onResume, which reloads once per event.
     */
    private boolean isEventBusList;

    @Override
    public void initUI() {
        mTvitle = (TextView) findViewById(R.id.tv_msg);
        mListView = (ListView) findViewById(R.id.lv_order);
    }

    @Override
    public void initData() {
        setToolBarTitle("门店取件");
        userId = getIntent().getStringExtra("userId");
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");
        // This registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        orderList = new ArrayList<>();
        commonAdapter = new CommonAdapter<OrdersBean>(this, orderList, R.layout.item_memberbystore) {
            @Override
            public void convert(ViewHolder helper, OrdersBean item) {
                helper.setText(R.id.tv_orderid, "订单编号：" + item.getOrderNo());
                helper.setText(R.id.tv_phone, "用户手机：" + item.getPhone());
            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MemberByStoreListActivity.this, OrderDeterMineActivity.class);
                intent.putExtra("showShopValue", false);
                // The tapped row's position indexes the same list the adapter displays.
                intent.putExtra("orderId", orderList.get(position).get_id().get$oid());
                startActivity(intent);
            }
        });
        onLoadMoreList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.actvity_memberbystore_listview;
    }

    /**
     * The greeting name is the customer name if it is non-empty; otherwise it is the last four
     * characters of phone (13812345678 gives "5678"), or the whole phone when it has four or fewer
     * characters.
     */
    private void updateUi(List<OrdersBean> orderList) {
        String nameTitle="";
        if (name != null && name.length() > 0) {
            nameTitle = name;
        } else {
            if (phone.length() > 4) {
                nameTitle = phone.substring(phone.length() - 4, phone.length());
            } else {
                nameTitle = phone;
            }
        }
        // No orders: the title and the spoken text both say the clothes are not washed yet.
        if (orderList.size() == 0) {
            mTvitle.setText(nameTitle);
            if (orderList.size() == 0) {
                nameTitle += "，您好，您的衣物还没有洗好。";
                mTvitle.setText(nameTitle);
                Intent intent = new Intent(this, VoiceService.class);
                intent.putExtra("voice", "您的衣物还没有洗好。");
                startService(intent);
            }
        } else {
            String washs = "";
            ArrayList<String> hangerCodeList = new ArrayList<>();
            // Collects every non-empty hanger code across all orders' clothes, each followed by a
            // full-width comma.
            for (OrdersBean order : orderList) {
                List<ClothesBean> clothes = order.getClothes();
                for (ClothesBean clothesBean : clothes) {
                    String hangerCode = clothesBean.getHangerCode();
                    if (hangerCode != null && hangerCode.length() > 0) {
                        hangerCodeList.add(hangerCode);
                        washs = washs + hangerCode + "，";
                    }
                }
            }
            // A length above 1 means at least one code was found; if there are orders but no
            // codes, the title and voice are left untouched.
            if (washs.length() > 1) {
                // Drops the trailing comma: codes A12 and B3 give "A12，B3，" and then "A12，B3".
                String voiceHangerCode = washs.substring(0, washs.length() - 1);
                //取件提示号码处理
                voiceHangerCode = ToolsUtils.switchStr(voiceHangerCode);
                nameTitle += ",您好，您共有" + hangerCodeList.size() + "件衣服已洗好挂牌号码为";
                String palyVoiceTitle = "您共有" + hangerCodeList.size() + "件衣服已洗好挂牌号码为" + voiceHangerCode;
                String allName = nameTitle + washs.substring(0, washs.length() - 1);
                //显示title
                SpannableString code = new SpannableString(allName);
                // The greeting prefix is black, and the code list from nameTitle.length() to the
                // end is blue.
                code.setSpan(new ForegroundColorSpan(Color.BLACK), 0, nameTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                code.setSpan(new ForegroundColorSpan(Color.BLUE), nameTitle.length(), code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvitle.setText(code);
                Intent intent = new Intent(this, VoiceService.class);
                intent.putExtra("voice", palyVoiceTitle);
                // The extra flag is set only on this path, not for the "not ready" message.
                intent.putExtra("flag", true);
                startService(intent);
            }
        }
        // The parameter shadows the field; this appends the fetched orders to the adapter's list,
        // which onResume clears first so a reload does not duplicate rows.
        this.orderList.addAll(orderList);
        commonAdapter.notifyDataSetChanged();
    }

    public void onLoadMoreList() {
        // Page 1 with a page size of 10000 fetches everything in one call; statuses are sent
        // comma-joined.
        PostRequest<LzyResponse<OrderListBean>> request = OkGo.<LzyResponse<OrderListBean>>post("https://api.laundry.example/xyjacc/soa/appApi/getOrderListByStatus")
                .tag(this)
                .params("pageIndex", 1)//页码
                .params("phone", phone)
                .params("pageSize", 10000)
                .params("status", "10,11");
        request.execute(new DialogCallback<LzyResponse<OrderListBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<OrderListBean>> response) {
                OrderListBean data = response.body().getData();
                List<OrdersBean> orders = data.getOrders();
                updateUi(orders);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(UpDataListEvent event) {
        int type = event.getType();
        // Only type 0 marks the list for refresh; other types are ignored.
        if (type == 0) {
            isEventBusList = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload is deferred to onResume instead of running inside the event handler.
        if (isEventBusList) {
            isEventBusList = false;
            orderList.clear();
            commonAdapter.notifyDataSetChanged();
            onLoadMoreList();
            OkLogger.i("刷新用户扫门店取件列表");
        }
    }
}
