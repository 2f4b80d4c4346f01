/*
 * Lets staff create an order on a customer's behalf. The member chosen in SelectCustomerActivity
 * fills the name, phone, avatar and userId through onActivityResult, and the time dialog fills the
 * pickup window. The add button checks both choices, then addZhiJiangNetOrder posts them as JSON
 * with the merchant id from SPUtils. On success it opens OrderDeterMineActivity for the new order
 * id and posts two UpDataListEvent broadcasts; on failure it shows the server's error text in a
 * dialog.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderIdInfo;
import com.gallerel.xiyijiang.bean.TimeRange;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.dialog.SelectTimeDialog;
import com.gallerel.xiyijiang.widget.placeholder.CircleTransform;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ZhiJiangNetOrderActivity extends BaseActivity {
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_market;//吩咐
    private ImageView iv_head;//会员头像
    /**
     * Contact name from the last member selection; it is sent as contact only when non-empty.
     */
    private String name;
    /**
     * Id of the selected member, sent as userId; it stays null until a selection returns.
     */
    private String userId;
    private TextView tv_timeRange;


    //期望上门时间
    private String pickupStartTime;
    /**
     * Both hold the day label and a time joined by a space and are set together by the time
     * dialog. The button checks only the end time, which is enough because both are assigned at
     * once.
     */
    private String pickupEndTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_zhijiang_net_order;
    }

    @Override
    public void initUI() {
        setToolBarTitle("自建网约单");
        tv_name =findViewById( R.id.tv_name);
        tv_phone =  findViewById(R.id.tv_phone);
        tv_market =  findViewById(R.id.tv_market);
        iv_head = findViewById(R.id.iv_head);

        findViewById(R.id.memberLayou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZhiJiangNetOrderActivity.this,SelectCustomerActivity.class);
                // Request code 21 must match the check in onActivityResult, or the selection is
                // dropped.
                startActivityForResult(intent, 21);
            }
        });
        findViewById(R.id.btnAddOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank phone field counts as no member chosen, since only onActivityResult
                // fills it.
                if (tv_phone.getText().length() == 0){
                    ToastUtils.showShort("请选择会员");
                    return;
                }
                if (TextUtils.isEmpty(pickupEndTime)){
                    ToastUtils.showShort("请选择期望上门时间");
                    return;
                }
                addZhiJiangNetOrder();
            }
        });
        tv_timeRange =  findViewById(R.id.tv_timeRange);
        tv_timeRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<TimeRange> data = ToolsUtils.getTimeRangeList();
                // The right column starts with the first day's time slots, so getTimeRangeList
                // must return at least one entry or data.get(0) throws.
                SelectTimeDialog.BuildDialog(ZhiJiangNetOrderActivity.this)
                            .setmDataLeft(data)
                            .setmDataRight(data.get(0).getTimeList())
                    .setRightTextOrOnClick(new SelectTimeDialog.OnDialogClickConfirm() {
                        @Override
                        public void onConfirmClick(String day, String startTime, String endTime, String timeRange) {
                            // For day D, start S, end E and label R, the field shows "D R" while
                            // the request gets "D S" and "D E".
                            tv_timeRange.setText(day+" "+timeRange);
                            pickupStartTime = day +" "+ startTime;
                            pickupEndTime = day +" "+ endTime;
                        }
                    })
                            .show();
            }
        });


    }
    @Override
    public void initData() {
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    private void addZhiJiangNetOrder(){
        Map<String, Object> params =new HashMap<>();
        params.put("userId", userId);

        // Fixed values sent with every self-created order; the estimated clothes count is always
        // 1.
        params.put("pathFlag", 8);
        params.put("verify",false);
        params.put("aboutClothesNum",1);//预估衣服件数

        params.put("startTime", pickupStartTime);
        params.put("endTime", pickupEndTime);
        // Optional fields are left out of the JSON entirely when empty rather than sent as blank
        // strings.
        if(tv_market.getText().length()>0){
            params.put("desc",tv_market.getText().toString());//客户吩咐
        }
        if (!TextUtils.isEmpty(name)){
            params.put("contact",name);
        }
        // Falls back to an empty string when no merchantId was stored.
        params.put("merchantId", (String) SPUtils.get(getApplicationContext(), "merchantId", ""));


        // The map becomes the JSON body with its values written as JSON types, so verify stays a
        // boolean and the counts stay numbers.
        JSONObject jsonObject = new JSONObject(params);

        PostRequest request = OkGo.<LzyResponse<OrderIdInfo>>post(Urls.URL_addZhiJiangNetOrder)//
                .tag(this)//
                .upJson(jsonObject);
        // DialogCallback is built with this activity, and the request is tagged with it so it can
        // be cancelled by tag.
        request.execute(new DialogCallback<LzyResponse<OrderIdInfo>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<OrderIdInfo>> response) {
                OrderIdInfo orderIdInfo = response.body().data;

                Intent intent = new Intent(ZhiJiangNetOrderActivity.this, OrderDeterMineActivity.class);
                intent.putExtra("showShopValue",false);

                // The order id comes back wrapped in an object; get$oid reads the value passed on
                // to the confirmation screen.
                intent.putExtra("orderId",orderIdInfo.getOrderId().get$oid());
                startActivity(intent);

                // Two list-refresh events are posted after the new screen starts, so subscribed
                // lists can reload with the new order.
                EventBus.getDefault().post(new UpDataListEvent(708));
                EventBus.getDefault().post(new UpDataListEvent(699));

            }
            @Override
            public void onError(Response<LzyResponse<OrderIdInfo>> response) {
                // The error response is converted to get a readable message. Both dialog buttons
                // only dismiss it, which leaves the form filled for a retry.
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(ZhiJiangNetOrderActivity.this, R.mipmap.img_error, "自建订单失败",  httpErrorException.getInfo(),"关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(final Dialog dialog) {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 21 && resultCode == RESULT_OK){
            // Missing extras clear the name and phone views, so no earlier member's details remain
            // beside the new userId.
            name = data.getStringExtra("name");
            String phone = data.getStringExtra("phone");
            if (!TextUtils.isEmpty(name)){
                tv_name.setText(name);
            }else {
                tv_name.setText("");
            }
            if (!TextUtils.isEmpty(phone)){
                tv_phone.setText(phone);
            }else {
                tv_phone.setText("");
            }
            // userId is replaced even when the extra is absent, so a result without it leaves
            // userId null.
            userId =  data.getStringExtra("userId");
            String avatarUrl = data.getStringExtra("avatarUrl");
            if (!TextUtils.isEmpty(avatarUrl)){
                // Loads a 100x100 circular avatar and shows the default image while loading and on
                // failure. With no URL, the default image is shown directly.
                Picasso.with(ZhiJiangNetOrderActivity.this).load(avatarUrl).resize(100, 100)
                        .placeholder(R.mipmap.morentouxiang)
                        .error(R.mipmap.morentouxiang)
                        .transform(new CircleTransform()).tag(avatarUrl).into(iv_head);//加载错误图
            }else {
                Picasso.with(ZhiJiangNetOrderActivity.this).load(R.mipmap.morentouxiang).into(iv_head);
            }
        }
    }
}
