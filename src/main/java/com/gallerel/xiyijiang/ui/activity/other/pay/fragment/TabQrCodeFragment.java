/*
 * Shows a payment QR code for an order and watches the order until it is paid. loadQCode either
 * reuses a code the hosting TabPayActivity already holds or posts the stored httpUrl and
 * httpParams plus payType to create one. After a code is shown, validation polls the trade status
 * every five seconds while the fragment is visible, and posts a PayTabBean on EventBus once the
 * status is 2. pollGeneration is bumped on every visibility change so that older polling loops
 * stop. showInfo builds the summary and price from the shared httpParams, and the arguments read
 * in initView must come from newInstance.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.PayFlagBean;
import com.gallerel.xiyijiang.bean.PayInfo;
import com.gallerel.xiyijiang.bean.PayTabBean;
import com.gallerel.xiyijiang.bean.event.AnyEventType;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.pay.TabPayActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.QRBitmapUtil;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.gallerel.xiyijiang.widget.dialog.GatherNoteDialog;
import com.gallerel.xiyijiang.widget.dialog.QRMAXDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabQrCodeFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks,View.OnClickListener {
    private ImageView img_code;
    private TextView tv_hint_error;

    private TextView tv_cashhint;
    private TextView tv_hint;
    private TextView tv_showing;
    private TextView tv_hint_support;
    private TextView tv_gatherNote;

    private LinearLayout ll_error;
    private ScrollView ll_wz;
    private TextView tv_codeHint;
    private long orderFee;
    public String orderId;
    public String tradeNo;
    private int payType;
    private int isGZ;
    private int location;

    private TextView tv_validation,tv_time;
    private boolean isVisible;
    /**
     * Counter that marks which polling loop is current. It is volatile because the sleeping poll
     * thread reads it off the main thread. A loop keeps going only while the value it captured
     * still equals this field.
     */
    private volatile int pollGeneration;

    private String httpUrl;
    /**
     * Request parameters shared by the whole fragment. loadQCode adds orderId (and wx for one
     * URL), and updateOrderDesc adds gatherNote. showInfo reads onAccountFee, onAccountDesc and
     * gatherNote back from urlParamsMap.
     */
    private HttpParams httpParams=null;

    private TextView tv_price;

    private Bitmap bitmap;

    public void setPayType(int payType) {
        this.payType = payType;
    }

    @Override
    public int onCreateResource() {
        return R.layout.fragment_tabzfb;
    }
    private String[] callPerssiom = {Manifest.permission.CALL_PHONE};
    private TextView tv_cell_xyj;

    @Override
    public void initView(View view) {
        tv_showing = view.findViewById(R.id.tv_showing);
        tv_codeHint = view.findViewById(R.id.tv_codeHint);
        tv_gatherNote = view.findViewById(R.id.tv_gatherNote);
        tv_hint_error = view.findViewById(R.id.tv_hint_error);
        tv_validation = view.findViewById(R.id.tv_validation);
        img_code = view.findViewById(R.id.img_code);
        ll_wz = view.findViewById(R.id.ll_wz);
        tv_hint_support = view.findViewById(R.id.tv_hint_support);
        tv_price = view.findViewById(R.id.tv_price);
        tv_cashhint = view.findViewById(R.id.tv_cashhint);
        ll_error = view.findViewById(R.id.ll_error);
        tv_cell_xyj = view.findViewById(R.id.tv_cell_xyj);
        tv_hint = view.findViewById(R.id.tv_hint);

        // getArguments() is dereferenced without a check, so the fragment must be built through
        // newInstance. Otherwise this line throws a NullPointerException.
        orderFee = getArguments().getLong("orderFee");
        isGZ = getArguments().getInt("isGZ");
        location = getArguments().getInt("location");
        payType=getArguments().getInt("payType");
        httpUrl = getArguments().getString("httpUrl");
        httpParams = (HttpParams) getArguments().getSerializable("httpParams");

        img_code.setOnClickListener(this);
        tv_gatherNote.setOnClickListener(this);

        tv_time = view.findViewById(R.id.tv_time);




        // Decoded once and reused as the third argument to every QRBitmapUtil.createQRImage call
        // in this class.
        bitmap= BitmapFactory.decodeResource(getResources(), R.mipmap.icon_wx);

        tv_cell_xyj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission granted, the call starts at once. Otherwise only the request
                // is made, and onPermissionsGranted is empty, so the call is placed only on a
                // later tap.
                if (EasyPermissions.hasPermissions(getContext(), callPerssiom)) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + "000-00000000");
                    intent.setData(data);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    requestEasyPermissions();
                }
            }
        });
        tv_validation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual check passes true. This shows toasts for the unpaid, closed and
                // refunded states, and it never schedules a follow-up poll, because the reschedule
                // needs isShow to be false.
                validation(true);
            }
        });

        // The guard keeps a second run of initView from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public HttpParams getHttpParams() {
        return httpParams;
    }

    private void requestEasyPermissions() {
        EasyPermissions.requestPermissions(this, "请允许使用拨打电话权限，以便呼叫联系人。", 1, callPerssiom);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // If the user chose "don't ask again", the only way to grant the permission is app
        // settings, so a settings dialog is offered instead of asking again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置界面以修改应用权限")
                    .setTitle("必需权限")
                    .build().show();
        } else {
            EasyPermissions.hasPermissions(getActivity(), callPerssiom);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OkLogger.i("onRequestPermissionsResult:"+requestCode+":"+grantResults.length);
        // 将结果转发到 EasyPermissions.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    //判断当前 fragment是否可见
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        this.isVisible=isVisible;
        // This runs on both show and hide, so any poll thread still sleeping from an earlier visit
        // finds a mismatch and stops. For example, a thread that captured 3 wakes after the tab
        // was left and re-entered, the field is now 5, and no request is sent.
        pollGeneration++;
        if (isVisible){
            OkLogger.i("--->onFragmentVisibleChange");
            // showInfo runs before loadQCode so the price and notes appear before the network
            // response.
            showInfo();
            loadQCode();
            tv_hint_error.setText("提示：你的店铺还未开通微信支付动态码收款\n请点击现金收款，你的个人码收款，计算为现金");
            tv_hint.setText("提示：将使用微信支付动态码收款，支持大额支付，支持信用卡");
            tv_hint_support.setText("微信支付动态码收款，支持大额，支持信用卡\n");

            }
    }

    //判断当前 fragment是否第一次可见
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
    }

    /**
     * 加载二维码
     */
    public void loadQCode(){
        ll_wz.setVisibility(View.VISIBLE);
        ll_error.setVisibility(View.GONE);
        // This cast requires the host activity to be TabPayActivity. The same cast is repeated in
        // the success callback.
        TabPayActivity tabPayActivity = (TabPayActivity) getActivity();
        // When the activity already holds both values, the existing code is shown and no create
        // request is sent. Clearing pendingTradeNo makes the next visit request a new code,
        // because qrCode alone is not enough to take this path.
        if (tabPayActivity.pendingTradeNo != null&&tabPayActivity.qrCode!=null) {
            orderId = tabPayActivity.orderId;
            // orderId is added to httpParams here as well, so later showInfo calls and activity
            // requests carry the same order.
            tradeNo =  new String(tabPayActivity.pendingTradeNo);
            httpParams.put("orderId", new String(orderId));
            tabPayActivity.pendingTradeNo = null;
            Bitmap bitmap=QRBitmapUtil.createQRImage(tabPayActivity.qrCode, 300,this.bitmap);
            img_code.setImageBitmap(bitmap);
            validation(false);
            return;
        }

        tv_gatherNote.setVisibility(View.VISIBLE);
        // Only requests to the svip replace-plan URL get the extra wx=true parameter.
        if (httpUrl.equals(Urls.URL_newpay_svipReplacePlan)){
            httpParams.put("wx", true);
        }
        // The cast is needed because OkGo.post is called without a type argument; payType is
        // added on top of the stored params.
        PostRequest<LzyResponse<PayInfo>> post = (PostRequest) OkGo.post(httpUrl).tag(this).params(httpParams).params("payType",payType);
        post.execute(new DialogCallback<LzyResponse<PayInfo>>(getActivity()) {

            @Override
            public void onSuccess(Response<LzyResponse<PayInfo>> response) {
                PayInfo body = response.body().getData();
                // With no code in the response, the server's info text is shown in place of a
                // code. validation is not called, so no polling starts.
                if (body.getQrCode() == null){
                    tv_codeHint.setVisibility(View.VISIBLE);
                    tv_codeHint.setText(body.getInfo());
                }else {

                    tv_codeHint.setVisibility(View.GONE);

                    Bitmap bitmap= QRBitmapUtil.createQRImage(body.getQrCode(), 300,TabQrCodeFragment.this.bitmap);
                    // orderId and tradeNo set here are what validation and updateOrderDesc send.
                    // The updated params are handed back to the activity through setHttpParams.
                    orderId = body.getOrderId().get$oid();
                    tradeNo = body.getTradeNo();
                    httpParams.put("orderId", orderId);
                    TabPayActivity tabPayActivity = (TabPayActivity) getActivity();
                    tabPayActivity.setHttpParams(httpParams);
                    img_code.setImageBitmap(bitmap);

                    validation(false);
                }

            }
            @Override
            public void onError(Response<LzyResponse<PayInfo>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Error code -130 swaps the QR layout for the error layout and hides the note
                // button. Any other code leaves the layout as it is and shows a dialog with the
                // server's message.
                if (httpErrorException.getCode() == -130) {
                    ll_wz.setVisibility(View.GONE);
                    ll_error.setVisibility(View.VISIBLE);
                    tv_gatherNote.setVisibility(View.INVISIBLE);
                } else {
                    DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
        });
    }

    private void validation(boolean isShow){
        // The generation at the moment of the request is captured. This lets both the response
        // handler and the delayed thread tell whether the fragment has since been hidden or shown
        // again.
        final int generation = pollGeneration;
        PostRequest<LzyResponse<PayFlagBean>> post = (PostRequest) OkGo.post(Urls.URL_newpay_queryTrade)
                .tag(this).params("orderId", orderId).params("tradeNo", tradeNo);
        post.execute(new JsonCallback<LzyResponse<PayFlagBean>>() {

            @Override
            public void onSuccess(Response<LzyResponse<PayFlagBean>> response) {
                PayFlagBean payFlagBean = response.body().getData();
                int tradeStatus = payFlagBean.getTradeStatus();
                String thirdTradeStatus = payFlagBean.getThirdTradeStatus();
                OkLogger.i("tradeStatus---->"+tradeStatus);
                //  0:未支付，1:订单已关闭，2:订单成功支付，3:已退款
                if ("USERPAYING".equals(thirdTradeStatus)){
                    tv_showing.setText("正在支付。。。");
                }
                // Status 2 ends the loop. The event is posted and the method returns before any
                // reschedule.
                if(tradeStatus==2) {
                    PayTabBean payTabBean = new PayTabBean();
                    payTabBean.setOrderId(new IdBean(orderId));
                    EventBus.getDefault().post(payTabBean);
                    return;
                }else if (tradeStatus==0&&isShow){
                    Toast.makeText(getActivity(), "尚未支付！", Toast.LENGTH_SHORT).show();
                }else if (tradeStatus==1&&isShow){
                    Toast.makeText(getActivity(), "订单已关闭！", Toast.LENGTH_SHORT).show();
                }else if (tradeStatus==3&&isShow){
                    Toast.makeText(getActivity(), "订单已退款！", Toast.LENGTH_SHORT).show();
                }
                // A follow-up is scheduled only for automatic polls (isShow false), only while
                // visible, and only if no visibility change happened during the request. The
                // generation is checked again after the five-second sleep, because the tab may
                // change while the thread waits.
                if (!isShow&&isVisible&&generation==pollGeneration) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                                if (generation == pollGeneration) {
                                    validation(false);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }

            @Override
            public void onError(Response<LzyResponse<PayFlagBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // A failed query shows a dialog and schedules nothing, so automatic polling stops
                // until the next visibility change starts it again.
                DialogUtils.showMessageDialog(getActivity(), R.mipmap.img_error, "失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

    /**
     * The bundle keys written here are the ones initView reads back. httpParams travels as a
     * Serializable, so the fragment works on a deserialized copy held in the bundle.
     */
    public static Fragment newInstance(boolean flag,long orderFee,int location,int isGZ, String httpUrl, HttpParams httpParams,int payType) {
        TabQrCodeFragment tabFragment = new TabQrCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag", flag);
        bundle.putLong("orderFee", orderFee);
        bundle.putInt("isGZ",isGZ );
        bundle.putString("httpUrl", httpUrl);
        bundle.putSerializable("httpParams", httpParams);
        bundle.putInt("payType", payType);
        bundle.putInt("location",location);
        tabFragment.setArguments(bundle);
        return tabFragment;
    }

    private QRMAXDialog qrmaxDialog = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_code:
                // Enlarges whatever drawable the code image currently holds. The reference is kept
                // so onDestroy can dismiss it.
                qrmaxDialog = new QRMAXDialog(getActivity(), R.style.myDialogTheme, img_code.getDrawable());
                qrmaxDialog.show();
                break;
            case R.id.tv_gatherNote:
                // The note typed into the dialog is sent through updateOrderDesc, which needs
                // orderId already set by loadQCode.
                final GatherNoteDialog gatherNoteDialog = new GatherNoteDialog(getActivity(), R.style.myDialogTheme, "收款备注", "最多输入20个字");
                gatherNoteDialog.show();
                gatherNoteDialog.setOnClickListener(new GatherNoteDialog.OnClickListener() {
                    @Override
                    public void backCredLint(String eContent) {
                        updateOrderDesc(eContent);
                    }
                });
                break;
        }
    }

    private void updateOrderDesc(String gatherNote){
        PostRequest<LzyResponse<Void>> wx_post = (PostRequest) OkGo.post(Urls.URL_order_updateOrderDesc).tag(this)
                .params("orderId", orderId).params("gatherNote", gatherNote);
        wx_post.execute(new DialogCallback<LzyResponse<Void>>(getActivity()){
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // The note is stored in httpParams only after the server accepts it. showInfo then
                // shows it, and later create requests carry it.
                httpParams.put("gatherNote", gatherNote);
                showInfo();
            }
            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                Toast.makeText(getContext(),httpErrorException.getInfo(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showInfo() {
        // urlParamsMap keeps each key as a list of values, and only the first entry of each is
        // used.
        List<String> stringList = httpParams.urlParamsMap.get("onAccountFee");
        List<String> stringListDesc = httpParams.urlParamsMap.get("onAccountDesc");
        StringBuffer stringBuffer=new StringBuffer();

        long deff=0;
        if (stringList != null && stringList.size() > 0 ) {
            String s = stringList.get(0);
            // When onAccountFee is present, onAccountDesc must also be present with at least one
            // entry, because it is read here without a check.
            String desc = stringListDesc.get(0);
            try {
                stringBuffer.append("挂账金额："+ AmountUtils.changeF2Y(s)+"元");
                if (desc!=null&&desc.length()>0){
                    stringBuffer.append("\n挂账备注："+desc);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This parse sits outside the try block, so a fee that is not a whole number throws
            // here instead of being logged.
            deff=Long.valueOf(s);

        }

        List<String> stringListNote = httpParams.urlParamsMap.get("gatherNote");
        if (stringListNote != null && stringListNote.size() > 0) {
            String note= stringListNote.get(0);
            stringBuffer.append("\n收款备注："+note);
        }


        tv_cashhint.setText(stringBuffer.toString());
        try {
            // The displayed price is the order fee minus the on-account fee. For example, orderFee
            // 10000 and onAccountFee "2500" pass 7500 to changeF2Y. Without an on-account fee,
            // deff stays 0 and the full orderFee is shown.
            tv_price.setText("¥"+AmountUtils.changeF2Y(orderFee-deff));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Because the subscription is sticky, the last posted time event is delivered as soon as
     * registration happens, so tv_time is filled even if the event came before this fragment
     * existed. ThreadMode.MAIN keeps the setText on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AnyEventType<String> event) {
        // Only TYPE_TIME updates tv_time. Other AnyEventType<String> events are ignored.
        if (event.getType() == TabPayActivity.TYPE_TIME) {
            tv_time.setText(event.getData());
        }
    }

    @Override
    public void onDestroy() {
        // The enlarged-code dialog is tied to the activity window, so it is closed before the
        // fragment goes away.
        if (qrmaxDialog!=null&&qrmaxDialog.isShowing()){
            qrmaxDialog.dismiss();
        }
        // With isVisible false, a poll response that arrives after destruction does not schedule
        // another round.
        isVisible=false;
        // This balances the registration in initView, so no further time events reach this
        // fragment after destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
