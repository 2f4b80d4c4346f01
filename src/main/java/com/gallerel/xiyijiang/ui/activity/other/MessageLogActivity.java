/*
 * Shows the message receipt log of one order, identified by orderId, orderNo and an optional
 * MemberBean taken from the intent extras. getOrderSmsLogs fetches the logs on start and on each
 * pull-to-refresh. The shared jsonCallback copies the result into orderList, which backs the list
 * adapter, and shows the first entry's phone number. Each row shows the channel, the delivery
 * state and shortened timestamps. Tapping the number places a call if CALL_PHONE is granted, and
 * otherwise requests it through EasyPermissions with request code 2, whose grant callback places
 * the call.
 */
package com.gallerel.xiyijiang.ui.activity.other;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.response.MessageLogBean;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.ui.activity.page3.tab1.user.MemberDetailActivity;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.gallerel.xiyijiang.widget.EmptyLayout;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 回执详情
 */
public class MessageLogActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks {
    private EmptyLayout mListView;
    private CommonAdapter commonAdapter;
    private String orderId;
    /**
     * Same list instance the adapter holds; updateUi refills it in place, so the adapter shows the
     * new rows after notifyDataSetChanged.
     */
    private List<MessageLogBean> orderList;
    private SwipeRefreshLayout refreshLayout;
    private TextView mobile;
    /**
     * Permission set that is checked and requested for the phone number tap.
     */
    private final String[] callPerssiom = {Manifest.permission.CALL_PHONE};

    @Override
    public void initUI() {

        findViewById(R.id.whatTag).setOnClickListener(v->{
            // 回执说明
            startActivity(new Intent(this,MessageExplainActivity.class));
        });
        orderList = new ArrayList<>();
        refreshLayout = findViewById(R.id.refreshLayout);
        mListView = findViewById(R.id.lv_order);
        commonAdapter = new CommonAdapter<MessageLogBean>(this, orderList, R.layout.item_message_detail) {
            @Override
            public void convert(ViewHolder helper, MessageLogBean item) {
                String createTime = item.getCreateTime();

                if (createTime.length() == 19) {
                    // A 19-character timestamp loses its first five characters, so a value laid
                    // out as YYYY-MM-DD hh:mm:ss is shown as MM-DD hh:mm:ss; values of any other
                    // length are shown whole.
                    createTime = createTime.substring(5);
                }
                helper.setText(R.id.tvCreateTime, createTime);
                // WeChat messages are always shown as received and take their category text from
                // getType; SMS rows use getBizType instead.
                if(item.getIsWxMsg()){
                    //微信
                    helper.setText(R.id.tvLabel1,"微信");
                    helper.setText(R.id.tvState,"回执成功");
                    helper.setTextColor(R.id.tvState,
                            getResources().getColor(R.color.color_3FCB8C));

                    helper.setText(R.id.tvLabel2, ToolsUtils.getClothState(item.getType()));

                }else{
                    helper.setText(R.id.tvLabel1,"短信");

                    // SMS state: empty means no receipt yet (in delivery), DELIVRD means
                    // delivered, and any other value counts as a failed receipt.
                    if (TextUtils.isEmpty(item.getState())){
                        // 发送中
                        helper.setText(R.id.tvState,"投递中");
                        helper.setTextColor(R.id.tvState,
                                getResources().getColor(R.color.yellow));
                    } else {
                        if (item.getState().equals("DELIVRD")){
                            helper.setText(R.id.tvState,"回执成功");
                            helper.setTextColor(R.id.tvState,
                                    getResources().getColor(R.color.color_3FCB8C));

                        } else {
                            helper.setText(R.id.tvState,"回执失败");
                            helper.setTextColor(R.id.tvState,
                                    getResources().getColor(R.color.orangered));
                        }
                    }
                    helper.setText(R.id.tvLabel2, ToolsUtils.getClothState(item.getBizType()));

                }

                // 回执时间
                String stateTime = item.getStateTime();
                // createTime here is the value already shortened above, so a WeChat row without a
                // receipt time repeats the creation time.
                if (TextUtils.isEmpty(stateTime)) {
                    // 没有消息回执时间
                    if (item.getIsWxMsg()){
                        // 微信，设置创建时间
                        helper.setText(R.id.tvStateTime, createTime);
                    } else {
                        // 短信，回执时间展示为XXXXX XXXXXX
                        helper.setText(R.id.tvStateTime, "XXXXX XXXXXX");
                    }
                } else {
                    if (stateTime.length() == 19) {
                        stateTime = stateTime.substring(5);
                    }
                    helper.setText(R.id.tvStateTime, stateTime);
                }
                // 消息内容
                helper.setText(R.id.messageDetailTv, item.getContent());
            }
        };
        mListView.setAdapter(commonAdapter);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        setToolBarTitle("回执详情");
        // The spinner is shown before the first request, and jsonCallback.onFinish hides it again.
        refreshLayout.setRefreshing(true);
        // Falls back to 0 when the extra is missing, and that 0 is then shown as the order number.
        long orderNo = getIntent().getLongExtra("orderNo", 0);
        MemberBean memberBean = (MemberBean) getIntent().getSerializableExtra("memberBean");

        TextView orderNoTv = findViewById(R.id.orderState);
        orderNoTv.setText(orderNo + "");
        orderNoTv.setOnClickListener(v -> {
            finish();
        });
        // 电话号码
        mobile = findViewById(R.id.mobile);
        mobile.setOnClickListener(v -> {
            // The number dialled is whatever the mobile view shows, which is set from the first
            // log entry once a request succeeds.
            if (EasyPermissions.hasPermissions(this, callPerssiom)) {
                // Rechecks the platform permission state before starting ACTION_CALL, and stops
                // with a toast if the permission is not granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "请授予应用拨打电话权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile.getText()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // Without the permission, the user gets an explanation and a request, and the call
                // is then placed from onPermissionsGranted.
                requestEasyPermissions();
            }
        });
        // 用户详情
        findViewById(R.id.customTitle).setOnClickListener(v -> {
            // Without a member in the extras, the title tap does nothing; with one, the detail
            // page gets the user and merchant ids and showShopValue false.
            if (memberBean != null) {
                Intent memberDetailIntent = new Intent(this, MemberDetailActivity.class);
                memberDetailIntent.putExtra("showShopValue", false);
                memberDetailIntent.putExtra("userId", memberBean.getUserId().get$oid());
                memberDetailIntent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
                startActivity(memberDetailIntent);
            }
        });

        // orderId has to be read before getOrderSmsLogs, which sends it as the only query
        // parameter.
        orderId = getIntent().getStringExtra("orderId");

        getOrderSmsLogs();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_list;
    }

    @Override
    public void onRefresh() {
        getOrderSmsLogs();
    }

    /**
     * Used for both the first load and pull-to-refresh; every call shares the single jsonCallback
     * instance below.
     */
    public void getOrderSmsLogs() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("orderId", orderId);

        OkGo.<LzyResponse<List<MessageLogBean>>>get("https://api.laundry.example/xyjacc/soa/appApi/getOrderSmsLogs")
                .tag(this)
                .params(httpParams)
                .execute(jsonCallback);

    }

    JsonCallback jsonCallback = new JsonCallback<LzyResponse<List<MessageLogBean>>>() {

        @Override
        public synchronized void onSuccess(Response<LzyResponse<List<MessageLogBean>>> response) {

            // A null data payload ends the empty layout's loading state and leaves the rows
            // already shown untouched.
            if (response.body().getData() == null) {
                mListView.loadFinsh();
                return;
            }
            List<MessageLogBean> list = response.body().getData();
            updateUi(list);
            // The phone number comes from the first entry only; an empty list keeps the number
            // already shown.
            if (list.size() > 0) {
                mobile.setText(list.get(0).getMobile());
            }
        }

        @Override
        public synchronized void onFinish() {
            super.onFinish();
            // Runs after both success and error, so the refresh spinner stops in either case.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(Response<LzyResponse<List<MessageLogBean>>> response) {
            HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
            // Turns the failed response into an error object and passes it, with this screen's
            // message, to the shared error handler.
            ToolsUtils.httpOnErrorPublicMethod(MessageLogActivity.this, "获取回执详情失败", httpErrorException);
        }
    };


    /**
     * Replaces the rows in place instead of assigning a new list, so the adapter keeps a valid
     * reference.
     */
    private void updateUi(List<MessageLogBean> ordersBeen) {

        orderList.clear();
        orderList.addAll(ordersBeen);

        commonAdapter.notifyDataSetChanged();
        OkLogger.i("-->加载结束");
    }

    /*
     * 请求权限
     * */
    private void requestEasyPermissions() {

        ToolsUtils.showTopDialog(MessageLogActivity.this, "使用【拨打电话】权限说明：", "为了实现拔打联系人电话，需要访问您的【拨打电话】权限，您如果拒绝开启，将无法使用上述功能。");
        // Request code 2 is the value onPermissionsGranted checks before dialling.
        EasyPermissions.requestPermissions(this, "请允许使用拨打电话权限，以便呼叫联系人。", 2, callPerssiom);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.i("onRequestPermissionsResult:" + requestCode + ":" + grantResults.length);
        // Forwards the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        OkLogger.i("onPermissionsGranted:" + requestCode + ":" + perms.size());
        // Only CALL_PHONE is requested, so a single granted permission means the call can go
        // ahead; the number is read from the mobile view at that moment.
        if (perms.size() == 1) {
            if (requestCode == 2) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile.getText()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "请授予应用拨打电话权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(intent);
            }
        } else {
            Toast.makeText(this, "授权未通过，无法进行", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {


        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }

        // A denial that is not permanent is only logged, so the next tap on the number asks again.
        OkLogger.i("onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

}
