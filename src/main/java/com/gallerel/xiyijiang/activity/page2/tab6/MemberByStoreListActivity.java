/*
 * Lists a customer's orders that are ready for in-store pickup, found by the phone number passed
 * in the Intent, and announces the result aloud through VoiceService. initData reads the extras,
 * registers with EventBus, binds the adapter to the shared orders list and calls loadOrderList.
 * That request's success callback passes the returned orders to showOrders, which builds the
 * greeting and hanger-code message and appends the orders to the list. Tapping a row opens
 * OrderDeterMineActivity with that order's id. An UpDataListEvent of type 0 only sets a flag; the
 * next onResume clears the list and reloads it.
 */
package com.gallerel.xiyijiang.activity.page2.tab6;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.h.e;
import com.a.a.i.c;
import com.a.a.j.d;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.service.VoiceService;
import com.gallerel.xiyijiang.utils.DateUtils;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MemberByStoreListActivity extends BaseActivity {

    private ListView orderListView;
    private TextView msgView;
    private CommonAdapter orderAdapter;
    private String userId;
    private String phone;
    private String name;
    private List<OrdersBean> orders;
    /**
     * onEvent sets this and onResume consumes it. A refresh therefore waits until the screen is
     * visible again, and several events before then cause only one reload.
     */
    private boolean needRefresh;

    @Override
    public int getLayoutId() {
        return R.layout.actvity_memberbystore_listview;
    }

    @Override
    public void initView() {
        msgView = (TextView) findViewById(R.id.tv_msg);
        orderListView = (ListView) findViewById(R.id.lv_order);
    }

    @Override
    public void initData() {
        setTitleText("门店取件");
        userId = getIntent().getStringExtra("userId");
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");
        EventBus.getDefault().register(this);
        orders = new ArrayList<>();
        // The adapter wraps the same orders list that showOrders appends to and onResume clears,
        // which is why both call notifyDataSetChanged afterwards.
        orderAdapter = new CommonAdapter<OrdersBean>(this, orders, R.layout.item_memberbystore) {
            @Override
            public void convert(ViewHolder holder, OrdersBean item) {
                holder.setText(R.id.tv_orderid, "订单编号：" + item.getOrderNo());
                holder.setText(R.id.tv_phone, "用户手机：" + item.getPhone());
            }
        };
        orderListView.setAdapter(orderAdapter);
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(MemberByStoreListActivity.this,OrderDeterMineActivity.class);
                // position indexes orders directly; no header rows are added to this ListView.
                intent.putExtra("orderId",orders.get(position).get_id().get$oid());
                startActivity(intent);
            }
        });
        loadOrderList();
    }

    /**
     * The local name shadows the field: it takes the field's value when that is non-empty,
     * otherwise it is derived from phone.
     */
    private void showOrders(List<OrdersBean> list) {
        String name;
        if (this.name != null && this.name.length() > 0) {
            name = this.name;
        } else {
            // 没有姓名时用手机号后四位称呼
            if (phone.length() > 4) {
                // For an 11-digit phone ending in 1234, substring(7, 11) yields "1234". A phone of
                // four characters or fewer is used whole.
                name = phone.substring(phone.length() - 4, phone.length());
            } else {
                name = phone;
            }
        }

        // With no orders, the TextView shows the not-ready text with the name. The spoken text
        // omits the name and sets no flag extra.
        if (list.size() == 0) {
            msgView.setText(name);
            if (list.size() == 0) {
                String msg = name + "，您好，您的衣物还没有洗好。";
                msgView.setText(msg);
                Intent intent = new Intent(this, VoiceService.class);
                intent.putExtra("voice", "您的衣物还没有洗好。");
                startService(intent);
            }
        } else {
            // Every non-empty hanger code across all orders is appended with a full-width comma
            // and collected in codes. The spoken count is codes.size().
            String text = "";
            ArrayList<String> codes = new ArrayList<>();
			for (OrdersBean orders: list) {
				List<ClothesBean> clothesList = orders.getClothes();
				for (ClothesBean bean : clothesList) {
					String code = bean.getHangerCode();
					if (code != null && code.length() > 0) {
						text += code + "，";	
						codes.add(code);
					}
				}
			}

            // text stays empty when no garment has a code, so for a non-empty order list nothing
            // is shown or spoken. Otherwise the trailing comma is cut: codes A1 and B2 give text
            // "A1，B2，" and the shown "A1，B2".
            if (text.length() > 1) {
                String voicetext = text.substring(0, text.length() - 1);
                voicetext = DateUtils.formatVoiceText(voicetext);
                String msg1 = name + ",您好，您共有" + codes.size() + "件衣服已洗好挂牌号码为";
                String voiceMsg = "您共有" + codes.size() + "件衣服已洗好挂牌号码为" + voicetext;
                String msg = msg1 + text.substring(0, text.length() - 1);

                SpannableString spannableString = new SpannableString(
                        msg);
                // The greeting prefix, up to msg1.length(), gets the theme text colour and the
                // codes after it turn blue. Both spans rely on msg starting with msg1.
                spannableString.setSpan(
                        new ForegroundColorSpan(
                                getResources().getColor(R.color.color_text)), 0,
                        msg1.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(
                        new ForegroundColorSpan(
                                Color.BLUE),
                        msg1.length(),
                        spannableString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                msgView.setText(spannableString);

                Intent intent = new Intent(this, VoiceService.class);
                intent.putExtra("voice", voiceMsg);
                // The flag extra is sent only with this hanger-code announcement.
                intent.putExtra("flag", true);

                startService(intent);
            }
        }

        // Orders are appended, not replaced; onResume clears the list before reloading so entries
        // are not doubled.
        orders.addAll(list);
        orderAdapter.notifyDataSetChanged();
    }

    public void loadOrderList() {
        // Requests page 1 with page size 10000, so all orders with status 10 or 11 for this phone
        // come back in one response. The request is tagged with this activity.
        c<LzyResponse<OrderListBean>> request = com.a.a.a_2.<LzyResponse<OrderListBean>>b("https://api.laundry.example/acc/soa/appApi/getOrderListByStatus")
                .tag(this)
                .params("pageIndex", 1)
               	.params("phone", phone)
                .params("pageSize", 10000)
                .params("status", "10,11");
        request.execute(new ResponseCallback<LzyResponse<OrderListBean>>(this) {
            @Override
            public void onSuccess(e<LzyResponse<OrderListBean>> response) {
                LzyResponse<OrderListBean> body = response.c();
                OrderListBean bean = body.getData();
                showOrders(bean.getOrders());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData, so events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(UpDataListEvent event) {
        // Only type 0 triggers a reload; AutoChargeActivity, for example, posts type 8, which is
        // ignored here.
        if (event.getType() == 0) {
            needRefresh = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            // The list is emptied and redrawn at once, before the reload runs.
            orders.clear();
            orderAdapter.notifyDataSetChanged();
            loadOrderList();
            d.a("刷新用户扫门店取件列表");
        }
    }
}
