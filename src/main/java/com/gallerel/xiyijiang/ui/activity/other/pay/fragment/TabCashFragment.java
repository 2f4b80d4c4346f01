/*
 * Lets a cashier record an order paid offline, by cash or by a customer scanning the shop's
 * personal WeChat or Alipay code, and posts that record to a URL supplied in the fragment
 * arguments. newInstance packs the pay config, fee, URL and request params into a Bundle, and
 * initView reads them back, hides channels whose configured subtype is 0 and shows the price. The
 * submit button first closes a pending trade if the hosting TabPayActivity holds one, then
 * handleData posts the shared httpParams with the chosen subCashType and derived codes. Success,
 * or an error saying the order is already paid, calls the activity's paySuccess. The note dialog
 * writes into the same httpParams, and a sticky EventBus event updates the time label.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.ConfigPayBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.event.AnyEventType;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.pay.TabPayActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.widget.dialog.GatherNoteDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabCashFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_price,tv_cashhint,tv_gatherNote;
    private TextView tv_time,tv_submit_pwd,tv_hint;
    private LinearLayout ll_pay_cash;
    private LinearLayout ll_pay_weixin;
    private LinearLayout ll_pay_zfb;
    // 支付类型
    private int subCashType = 1;
    private ImageView img_pay_cash;
    private ImageView img_pay_weixin;
    private ImageView img_pay_zfb;
    /**
     * Per-channel subtypes for cash, WeChat and Alipay; initView hides any channel whose value is
     * 0.
     */
    private ConfigPayBean configPayBean;
    /**
     * Request parameters shared by the whole fragment: handleData adds orderId, the note dialog
     * adds gatherNote, and getHttpParams hands out this same field.
     */
    private HttpParams httpParams;
    private String httpUrl;

    /**
     * Formatted through AmountUtils.changeF2Y only in initView, so a later setOrderFee does not
     * refresh tv_price.
     */
    private long orderFee;
    /**
     * Sent unchanged as the payType parameter of the submit request.
     */
    private int payType;

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        //fragment可见时展示信息
        if (isVisible){
            showInfo();
        }
    }

    /**
     * initView overwrites this field from the arguments, so calling the setter before initView has
     * no lasting effect.
     */
    public void setOrderFee(long orderFee) {
        this.orderFee = orderFee;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public HttpParams getHttpParams() {
        return httpParams;
    }
    @Override
    public int onCreateResource() {
        return R.layout.fragment_tabcash;
    }

    @Override
    public void initView(View view) {
        // Expects the Bundle built by newInstance; without arguments getArguments returns null and
        // these reads throw.
        orderFee=getArguments().getLong("orderFee");
        payType=getArguments().getInt("payType");
        // 支付 方法
        httpUrl=getArguments().getString("httpUrl");
        // 支付 参数
        httpParams=(HttpParams)getArguments().getSerializable("httpParams");
        // 配置数据
        configPayBean=(ConfigPayBean)getArguments().getSerializable("configPayBean");
        tv_price=(TextView) view.findViewById(R.id.tv_price);
        tv_cashhint=(TextView) view.findViewById(R.id.tv_cashhint);
        tv_gatherNote=(TextView) view.findViewById(R.id.tv_gatherNote);
        tv_time=(TextView) view.findViewById(R.id.tv_time);
        tv_submit_pwd=(TextView) view.findViewById(R.id.tv_submit_pwd);
        tv_hint=(TextView) view.findViewById(R.id.tv_hint);

        ll_pay_cash=(LinearLayout) view.findViewById(R.id.ll_pay_cash);
        ll_pay_weixin=(LinearLayout) view.findViewById(R.id.ll_pay_weixin);
        ll_pay_zfb=(LinearLayout) view.findViewById(R.id.ll_pay_zfb);

        img_pay_cash=(ImageView) view.findViewById(R.id.img_pay_cash);
        img_pay_weixin=(ImageView) view.findViewById(R.id.img_pay_weixin);
        img_pay_zfb=(ImageView) view.findViewById(R.id.img_pay_zfb);

        // A channel whose configured subtype is 0 is hidden, so it cannot be selected. When cash
        // is hidden, the first other shown channel is selected instead.
        if (configPayBean.getCashsubCashType()==0){
            ll_pay_cash.setVisibility(View.GONE);
            if (configPayBean.getWxsubCashType()!=0){
                // Calling onClick directly runs the same selection code as a tap, switching
                // subCashType to 2 here, even before the click listeners below are attached.
                onClick(ll_pay_weixin);
            }else if (configPayBean.getZfbsubCashType()!=0){
                onClick(ll_pay_zfb);
            }
        }
        if (configPayBean.getWxsubCashType()==0){
            ll_pay_weixin.setVisibility(View.GONE);
        }
        if (configPayBean.getZfbsubCashType()==0){
            ll_pay_zfb.setVisibility(View.GONE);
        }

        tv_submit_pwd.setOnClickListener(this);
        tv_gatherNote.setOnClickListener(this);
        ll_pay_cash.setOnClickListener(this);
        ll_pay_weixin.setOnClickListener(this);
        ll_pay_zfb.setOnClickListener(this);

         // A formatting failure is only logged, leaving tv_price with its layout text.
         try {
            tv_price.setText("¥"+ AmountUtils.changeF2Y(orderFee));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The guard keeps a repeated initView from registering twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }


    /**
     * Stores every argument under the key that initView reads back.
     */
    public static Fragment newInstance(ConfigPayBean configPayBean,long orderFee,int isGZ,String httpUrl,HttpParams httpParams,int payType) {
        TabCashFragment f = new TabCashFragment();
        Bundle b = new Bundle();
        b.putSerializable("configPayBean", configPayBean);
        b.putLong("orderFee", orderFee);
        b.putInt("isGZ", isGZ);
        b.putString("httpUrl", httpUrl);
        b.putSerializable("httpParams", httpParams);
        b.putInt("payType", payType);
        f.setArguments(b);
        return f;
    }


    /**
     * Maps the selected channel to the codes the server expects, for example subCashType 2 gives
     * writeOffType 3 and rechargeType 5, 3 gives writeOffType 2 and rechargeType 6, and cash (1)
     * leaves both at 1.
     */
    public void handleData(){

        // Copies the first "oid" value, if present, into orderId on the shared params, so later
        // submits still carry it.
        List<String> stringList = httpParams.urlParamsMap.get("oid");
        if(stringList!=null&&stringList.size()>0){
            httpParams.put("orderId", stringList.get(0));
        }

        int writeOffType=1;
        if(this.subCashType==2){
            writeOffType=3;
        }else if(this.subCashType==3){
            writeOffType=2;
        }
        int rechargeType=1;
        if (this.subCashType==2){
            rechargeType=5;
        }else if(this.subCashType==3){
            rechargeType=6;
        }
        // The shared params go first, then the payment fields for this submit; the request is
        // tagged with the fragment so it can be cancelled by that tag.
        OkGo.<LzyResponse<Void>>post(httpUrl)
                .tag(this)
                .params(httpParams)
                .params("payType",payType)
                .params("subCashType",subCashType)//1代表收款选择为：现金；2代表收款选择为：微信；3代表收款选择为：支付宝
                .params("writeOffType",writeOffType)//核销方式（1:无核销,2:支付宝,3:微信)
                .params("rechargeType",rechargeType)
                .execute(new DialogCallback<LzyResponse<Void>>(getActivity()){
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // The host activity must be a TabPayActivity, or this cast throws.
                        TabPayActivity tabPayActivity=(TabPayActivity)getActivity();
                        tabPayActivity.paySuccess();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {

                        HttpErrorException httpErrorException=HttpExceptionUtils.getHttpErrorException(response);

                        String info=httpErrorException.getInfo();
                        OkLogger.i("-返回错误-------->onError:"+info);

                        // 如果已经支付订单，直接跳转
                        if((!TextUtils.isEmpty(info)&& info.startsWith("订单已支付")) || (!TextUtils.isEmpty(info) && info.startsWith("订单已经支付"))){
                            TabPayActivity tabPayActivity=(TabPayActivity)getActivity();
                            tabPayActivity.paySuccess();
                        }else{
                            // Only a real failure re-enables the button disabled on submit; both
                            // success paths leave it disabled.
                            tv_submit_pwd.setEnabled(true);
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

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });


    }


    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit_pwd:
                // Disabled so a second tap cannot send a duplicate charge while the request or
                // trade close is running.
                tv_submit_pwd.setEnabled(false);
                OkLogger.i("确定支付");
                //点击之前判断是否有待撤销的交易
                TabPayActivity tabPayActivity=(TabPayActivity)getActivity();

                // A pending trade, where pendingTradeNo and qrCode are both set, must be closed
                // before a new charge is sent; otherwise the order goes straight to submission.
                if(tabPayActivity.pendingTradeNo==null||tabPayActivity.qrCode==null){
                    handleData();
                }else{
                    closeTrade();
                }
                break;

            case R.id.tv_gatherNote://收款备注
                // The dialog returns the typed note through backCredLint.
                GatherNoteDialog gatherNoteDialog = new GatherNoteDialog(getActivity(), R.style.myDialogTheme, "收款备注", "最多输入20个字");
                gatherNoteDialog.show();
                gatherNoteDialog.setOnClickListener(new GatherNoteDialog.OnClickListener() {
                    @Override
                    public void backCredLint(String eContent) {

                        // Putting the note into httpParams sends it with the next handleData post
                        // and lets showInfo display it.
                        httpParams.put("gatherNote", eContent);
                        showInfo();
                    }
                });
                break;




            // Each channel case marks its own icon as selected, clears the other two, records
            // subCashType and sets the matching hint text.
            case R.id.ll_pay_cash:

                img_pay_cash.setImageResource(R.mipmap.ic_serivce_select);
                img_pay_weixin.setImageResource(R.mipmap.ic_serivce_noselect);
                img_pay_zfb.setImageResource(R.mipmap.ic_serivce_noselect);
                subCashType = 1;
                tv_hint.setText("确认收到现金款项后，再点击下方“确定”按钮；");
                break;

            case R.id.ll_pay_weixin:

                img_pay_weixin.setImageResource(R.mipmap.ic_serivce_select);
                img_pay_cash.setImageResource(R.mipmap.ic_serivce_noselect);
                img_pay_zfb.setImageResource(R.mipmap.ic_serivce_noselect);
                subCashType = 2;
                tv_hint.setText("提示：需要顾客扫描您店内的个人微信收款码，确定收款后，点击下方的“确定”按钮；");
                break;

            case R.id.ll_pay_zfb:

                subCashType = 3;
                img_pay_zfb.setImageResource(R.mipmap.ic_serivce_select);
                img_pay_cash.setImageResource(R.mipmap.ic_serivce_noselect);
                img_pay_weixin.setImageResource(R.mipmap.ic_serivce_noselect);
                tv_hint.setText("提示：需要顾客扫描您店内的个人支付宝收款码，确定收款后，点击下方的“确定”按钮；");
                break;

            default:
                break;
        }
    }

    //撤销支付
    private void closeTrade(){
        // Runs only when the activity holds both pendingTradeNo and qrCode; submission continues
        // only after the pending state is cleared.
        TabPayActivity tabPayActivity=(TabPayActivity)getActivity();

        OkLogger.i("--->撤销交易");
        // Without an orderId no close request can be sent, so the pending state is dropped locally
        // and the order is submitted at once.
        if(tabPayActivity.orderId !=null){
            OkGo.<LzyResponse<Void>>post(Urls.URL_newpay_closeTrade)
                    .tag(this)
                    .params("orderId", tabPayActivity.orderId)
                    .params("tradeNo", tabPayActivity.pendingTradeNo)
                    .execute(new DialogCallback<LzyResponse<Void>>(tabPayActivity, "撤销交易中...") {
                        @Override
                        public void onSuccess(Response<LzyResponse<Void>> response) {

                            // Clearing both fields means the next tap on submit goes straight to
                            // handleData.
                            tabPayActivity.pendingTradeNo=null;
                            tabPayActivity.qrCode=null;

                            handleData();
                        }

                        @Override
                        public void onError(Response<LzyResponse<Void>> response) {
                            // The pending state is kept, so the next tap tries to close the trade
                            // again.
                            tv_submit_pwd.setEnabled(true);

                            HttpErrorException httpErrorException=HttpExceptionUtils.getHttpErrorException(response);
                            Toast.makeText(tabPayActivity,httpErrorException.getInfo(),Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        }else {
            tabPayActivity.pendingTradeNo=null;
            tabPayActivity.qrCode=null;
            handleData();
        }
    }

    //开始展示信息
    public void showInfo(){


        // When no note is set, the buffer stays empty and the label is cleared.
        StringBuffer stringBuffer=new StringBuffer();

        List<String> stringListNote = httpParams.urlParamsMap.get("gatherNote");
        if(stringListNote!=null&&stringListNote.size()>0){
            String s = stringListNote.get(0);
            stringBuffer.append("收款备注："+s);
        }
        tv_cashhint.setText(stringBuffer.toString());
        OkLogger.i("--->收款备注："+"---》"+stringBuffer.toString());
    }




    /**
     * Sticky delivery means the last time event posted before registration still arrives on
     * register; only events of type TYPE_TIME change the label.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AnyEventType<String> event) {
        if(event.getType()== TabPayActivity.TYPE_TIME ){
            tv_time.setText(event.getData());
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in initView so the destroyed fragment no longer receives events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
