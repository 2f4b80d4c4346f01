/*
 * Runs the on-account (挂账) tab of the pay screen. An order amount in fen is either put wholly on
 * account, or split into a typed deposit and a remainder; a text watcher keeps the shown remainder
 * in step with the deposit. Submitting first closes any pending trade held by TabPayActivity, then
 * posts the shared httpParams together with per-request amounts, and reports success back to the
 * activity. showInfo renders the account notes and the amount due from httpParams each time the
 * tab becomes visible. A sticky EventBus event keeps the time label current between registration
 * in initView and unregistration in onDestroy.
 */
package com.gallerel.xiyijiang.ui.activity.other.pay.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseFragment;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.event.AnyEventType;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.ui.activity.other.pay.TabPayActivity;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.widget.MoneyEditText;
import com.gallerel.xiyijiang.widget.dialog.GatherNoteDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabCreditFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_price;
    private TextView tv_cashhint;
    private TextView tv_gatherNote;
    private MoneyEditText edit_kprice;
    private TextView tv_time;
    private TextView tv_submit_pwd;
    private ImageView iv_all,iv_nomal;
    private TextView tv_30,tv_50,tv_70;
    private LinearLayout ll_year;
    private LinearLayout ll_nomal;
    private TextView tv_shengyu;
    /**
     * Order amount in fen; every yuan figure on screen is derived from it by dividing by 100.
     */
    private long orderFee;
    /**
     * Compared only against 6 in handleData, where 6 leaves out the fullOnAccount flag.
     */
    private int isGZ;
    /**
     * True for full on-account mode, false for deposit mode; it chooses which parameters
     * handleData sends and whether submit checks the deposit.
     */
    private boolean isAll = true;
    /**
     * Parameter set shared by showInfo, the note dialog and handleData; onAccountFee,
     * onAccountDesc, gatherNote and oid are read from its urlParamsMap.
     */
    private HttpParams httpParams;
    /**
     * Sent as payType in deposit mode and whenever isGZ is 6; full mode sends 4 instead.
     */
    private int payType;
    private boolean wx_mp;
    private int mCardType;
    private String mCardId;

    /**
     * Refreshing on each show lets changes made to httpParams while the tab was hidden reach the
     * screen.
     */
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        if(isVisible){
            showInfo();
        }
    }

    /**
     * initView reloads orderFee from the arguments, so a value set here before the view is built
     * is replaced.
     */
    public void setOrderFee(long orderFee){
        this.orderFee = orderFee;
    }

    public void setPayType(int payType){
        this.payType = payType;
    }

    public HttpParams getHttpParams() {
        return httpParams;
    }
    @Override
    public int onCreateResource() {
        return R.layout.fragment_tabcredit;
    }

    @Override
    public void initView(View view) {
        // Every setting comes from the bundle written by newInstance; getArguments() must be
        // non-null, so the fragment has to be built through that factory.
        orderFee = getArguments().getLong("orderFee");
        isGZ = getArguments().getInt("isGZ");
        payType = getArguments().getInt("payType");
        wx_mp=getArguments().getBoolean("wx_mp",false);
        mCardType=getArguments().getInt("mCardType",0);
        mCardId=getArguments().getString("mCardId");
        httpParams = (HttpParams) getArguments().getSerializable("httpParams");
        tv_price = (TextView)view.findViewById(R.id.tv_price);
        ll_year= (LinearLayout) view.findViewById(R.id.ll_year);
        // The year row appears only for a wx_mp order with card type 6 and a card id; showInfo may
        // hide it again when nothing remains to pay.
        if(wx_mp&&mCardType==6&&mCardId!=null){
            ll_year.setVisibility(View.VISIBLE);
        }else {
            ll_year.setVisibility(View.GONE);
        }
        tv_cashhint = (TextView)view.findViewById(R.id.tv_cashhint);
        tv_gatherNote = (TextView)view.findViewById(R.id.tv_gatherNote);
        edit_kprice = (MoneyEditText) view.findViewById(R.id.edit_kprice);
        tv_time = (TextView)view.findViewById(R.id.tv_time);
        tv_submit_pwd = (TextView) view.findViewById(R.id.tv_submit_pwd);
        iv_all= (ImageView) view.findViewById(R.id.iv_all);
        iv_nomal= (ImageView) view.findViewById(R.id.iv_nomal);
        tv_30=(TextView)view.findViewById(R.id.tv_30);
        tv_50=(TextView)view.findViewById(R.id.tv_50);
        tv_70=(TextView)view.findViewById(R.id.tv_70);
        ll_nomal=(LinearLayout) view.findViewById(R.id.ll_nomal);
        tv_shengyu=(TextView) view.findViewById(R.id.tv_shengyu);
        tv_submit_pwd.setOnClickListener(this);
        tv_gatherNote.setOnClickListener(this);

        // Switches to full mode: hides the deposit row and shows the whole orderFee in yuan as the
        // amount going on account.
        iv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAll=true;
                ll_nomal.setVisibility(View.INVISIBLE);
                iv_all.setImageResource(R.mipmap.xuanze);
                iv_nomal.setImageResource(R.mipmap.img_gou_nomar);
                String s = null;
                try {
                    s = AmountUtils.changeF2Y(orderFee);
                    tv_price.setText("￥"+s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Switches to deposit mode; the remainder already computed by the text watcher becomes the
        // on-account amount, but only if a deposit has been typed.
        iv_nomal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAll=false;
                iv_all.setImageResource(R.mipmap.img_gou_nomar);
                iv_nomal.setImageResource(R.mipmap.xuanze);
                ll_nomal.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(edit_kprice.getText().toString())){
                    tv_price.setText("￥"+tv_shengyu.getText().toString());
                }

            }
        });

        tv_30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The 30, 50 and 70 buttons differ only in the percentage. For orderFee 12345:
                    // 123.45 yuan times 30 is 3703.50, divided by 100 is 37.035, rounded to 37,
                    // and shown as "37.00".
                    String s = BigDecimal.valueOf(orderFee).divide(new BigDecimal(100)).toString();
                    //乘法运算
                    BigDecimal decimal = new BigDecimal(s);
                    BigDecimal decimal1 = new BigDecimal(30);
                    BigDecimal decimal2 = new BigDecimal(100);
                    BigDecimal multiply = decimal.multiply(decimal1);
                      //除以100
                    String s1 = multiply.divide(decimal2).setScale(0,BigDecimal.ROUND_HALF_UP).toString();
                    BigDecimal decimal3 = new BigDecimal(s1);
                    DecimalFormat df = new DecimalFormat("#.00");
                    String format = df.format(decimal3);
                    edit_kprice.setText(format);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tv_50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String s = BigDecimal.valueOf(orderFee).divide(new BigDecimal(100)).toString();
                    //乘法运算
                    BigDecimal decimal = new BigDecimal(s);
                    BigDecimal decimal1 = new BigDecimal(50);
                    BigDecimal decimal2 = new BigDecimal(100);
                    BigDecimal multiply = decimal.multiply(decimal1);
                    //除以100
                    String s1 = multiply.divide(decimal2).setScale(0,BigDecimal.ROUND_HALF_UP).toString();
                    BigDecimal decimal3 = new BigDecimal(s1);
                    DecimalFormat df = new DecimalFormat("#.00");
                    String format = df.format(decimal3);
                    edit_kprice.setText(format);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tv_70.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String s = BigDecimal.valueOf(orderFee).divide(new BigDecimal(100)).toString();
                    //乘法运算
                    BigDecimal decimal = new BigDecimal(s);
                    BigDecimal decimal1 = new BigDecimal(70);
                    BigDecimal decimal2 = new BigDecimal(100);
                    BigDecimal multiply = decimal.multiply(decimal1);
                    //除以100
                    String s1 = multiply.divide(decimal2).setScale(0,BigDecimal.ROUND_HALF_UP).toString();
                    BigDecimal decimal3 = new BigDecimal(s1);
                    DecimalFormat df = new DecimalFormat("#.00");
                    String format = df.format(decimal3);
                    edit_kprice.setText(format);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Recomputes the remainder on each edit and rejects deposits that reach or exceed the
        // order amount.
        edit_kprice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String s1 = BigDecimal.valueOf(orderFee).divide(new BigDecimal(100)).toString();
                    // An emptied field puts the whole order amount back as both the on-account
                    // price and the remainder.
                    if (TextUtils.isEmpty(s.toString())){
                        tv_price.setText("￥"+s1);
                        tv_shengyu.setText(s1);
                        return;
                    }
                    // Collapses a typed "00" to "0"; the setText call fires this watcher again
                    // with the new text.
                    if (!TextUtils.isEmpty(s)&&s.toString().equals("00")){
                        edit_kprice.setText("0");
                        edit_kprice.setSelection(edit_kprice.length());
                        return;
                    }

                    BigDecimal decimal = new BigDecimal(s1);
                    BigDecimal decimal1 = new BigDecimal(s.toString());
                    // A deposit above the total or equal to it is cut back by its last character.
                    // With total "50", typing "51" or "50" both leave "5"; the setText re-enters
                    // this method, which then computes the remainder for "5".
                    int i = decimal.compareTo(decimal1);
                    if (i==-1){
                        String substring = s.toString().substring(0, s.toString().length() - 1);
                        edit_kprice.setText(substring);
                        ToastUtils.showLong("定金金额不能大于挂账金额");
                        return;
                    }else if (i==0){
                        String substring = s.toString().substring(0, s.toString().length() - 1);
                        edit_kprice.setText(substring);
                        ToastUtils.showLong("定金金额不能为100%");
                        return;
                    }
                    // With total 123.45 and deposit 37.00 the remainder is 86.45, which becomes
                    // both the on-account price and the remainder text that handleData later sends
                    // as fee.
                    BigDecimal subtract = decimal.subtract(decimal1);
                    DecimalFormat df = new DecimalFormat("0.00");
                    String format = df.format(subtract);
                    if (format.equals(".00")){
                        tv_price.setText("￥0");
                        tv_shengyu.setText("0");
                    }else {
                        tv_price.setText("￥"+format);
                        tv_shengyu.setText(format);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText moves the cursor to the start, so it is placed back at the end after
                // every change, including the trims above.
                edit_kprice.setSelection(edit_kprice.length());
            }
        });
        // EventBus throws on a second registration of the same subscriber, so the check guards a
        // repeated initView; as a sticky subscriber it receives the latest time event at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Packs all settings into the argument bundle so they can be restored when the system
     * recreates the fragment.
     */
    public static Fragment newInstance(long orderFee, int isGZ, HttpParams httpParams, int payType,boolean wx_mp,int mCardType,String mCardId){
        TabCreditFragment f = new TabCreditFragment();
        Bundle b = new Bundle();
        b.putLong("orderFee",orderFee);
        b.putInt("isGZ",isGZ);
        b.putSerializable("httpParams",httpParams);
        b.putInt("payType",payType);
        b.putBoolean("wx_mp",wx_mp);
        b.putInt("mCardType",mCardType);
        b.putString("mCardId",mCardId);
        f.setArguments(b);
        return f;
    }

    /**
     * Fills the shared httpParams and posts the on-account payment; it is reached from onClick
     * either directly or after closeTrade succeeds.
     */
    public void handleData(){

        // Copies the first oid value into orderId; with no oid present no orderId is added.
        List<String> stringList1 = httpParams.urlParamsMap.get("oid");
        if (stringList1!=null&&stringList1.size()>0){
            String s = stringList1.get(0);
            httpParams.put("orderId", s);
        }

        // For isGZ 6 only payType is set and isAll is ignored; otherwise full mode forces payType
        // 4 with fullOnAccount, and deposit mode drops any fullOnAccount left by an earlier
        // full-mode try.
        if (isGZ != 6) {
            if (isAll){
                httpParams.put("fullOnAccount", true);
                httpParams.put("payType", 4);
            }else {
                httpParams.remove("fullOnAccount");
                httpParams.put("payType", payType);
            }

        }else {
            httpParams.put("payType", payType);
        }

        // The deposit (dj) and remainder (fee and divFee) are sent in fen, converted from the yuan
        // text, with this request only, so a later try by another tab keeps the order's fee. This
        // runs in full mode too if deposit text is left over; with an empty deposit none of the
        // three keys is set.
        HttpParams depositParams = new HttpParams();
        if (!TextUtils.isEmpty(edit_kprice.getText().toString().trim()) ){
            String s = edit_kprice.getText().toString();
            Long dj = AmountUtils.changeY2FLong(s);

            String fees = tv_shengyu.getText().toString();
            Long fee = AmountUtils.changeY2FLong(fees);

            depositParams.put("dj", dj);
            depositParams.put("fee", fee);
            depositParams.put("divFee", fee);
        }

        // The amount on display goes on account. It is sent with this request only: the shared
        // httpParams and orderFee keep the order's values, so showInfo after a failure subtracts
        // nothing twice.
        long onAccountFee = AmountUtils.changeY2FLong(tv_price.getText().toString());

        // Tagged with this fragment so requests can be cancelled by tag; the three param sets are
        // merged into one form body.
        OkGo.<LzyResponse<Void>>post(Urls.URL_newpay_onAccountPayWash)
                .tag(this)
                .params(httpParams)
                .params(depositParams)
                .params("onAccountFee",onAccountFee)
                .execute(new DialogCallback<LzyResponse<Void>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        TabPayActivity tabPayActivity = (TabPayActivity) getActivity();
                        tabPayActivity.paySuccess();
                    }
                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        String info = httpErrorException.getInfo();
                        OkLogger.i("-返回错误-------->onError:" + info);

                        // A reply saying the order is already paid is handled as success, so
                        // paySuccess is reached even when an earlier attempt went through.
                        if(!TextUtils.isEmpty(info) && info.startsWith("订单已支付") || !TextUtils.isEmpty(info) && info.startsWith("订单已经支付")){
                            TabPayActivity tabPayActivity = (TabPayActivity) getActivity();
                            tabPayActivity.paySuccess();
                        }else {
                            // The submit button was disabled in onClick; this is the payment
                            // path's only re-enable, so on success it stays disabled.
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

    /**
     * Before paying on account, a trade still pending in the activity is closed so that two
     * payments cannot both be open for the order.
     */
    private void closeTrade(){

        TabPayActivity tabPayActivity = (TabPayActivity) getActivity();
        // Without an order id there is nothing to close on the server, so the pending state is
        // only cleared locally before paying.
        if(tabPayActivity.orderId == null){
            tabPayActivity.pendingTradeNo = null;
            tabPayActivity.qrCode = null;
            handleData();
        }else {
            OkLogger.i("--->撤销交易");
            // The close request and handleData's payment run one after the other: payment starts
            // only from the close callback.
            OkGo.<LzyResponse<Void>>post(Urls.URL_newpay_closeTrade)
                    .tag(this)
                    .params("orderId", tabPayActivity.orderId)
                    .params("tradeNo", tabPayActivity.pendingTradeNo)
                    .execute(new DialogCallback<LzyResponse<Void>>(tabPayActivity,"撤销交易中...") {
                        @Override
                        public void onSuccess(Response<LzyResponse<Void>> response) {
                            // Clearing pendingTradeNo and qrCode keeps the next submit from trying
                            // to close the same trade again.
                            tabPayActivity.pendingTradeNo = null;
                            tabPayActivity.qrCode = null;
                            handleData();
                        }

                        @Override
                        public void onError(Response<LzyResponse<Void>> response) {
                            // A failed close stops the flow here and re-enables submit, so the
                            // user can try again.
                            tv_submit_pwd.setEnabled(true);
                            HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                            Toast.makeText(tabPayActivity,httpErrorException.getInfo(),Toast.LENGTH_SHORT).show();
                        }
                    });
        }


    }
    /**
     * Handles the note link and the submit button; the slider-style listeners are set separately
     * in initView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_gatherNote://收款备注
                GatherNoteDialog gatherNoteDialog = new GatherNoteDialog(getActivity(), R.style.myDialogTheme, "收款备注", "最多输入20个字");
                gatherNoteDialog.show();
                gatherNoteDialog.setOnClickListener(new GatherNoteDialog.OnClickListener() {
                    @Override
                    public void backCredLint(String eContent) {
                        // The note is stored in the shared httpParams, so handleData sends it;
                        // showInfo redraws the hint and also resets the price and remainder to the
                        // order amount less onAccountFee.
                        httpParams.put("gatherNote",eContent);
                        showInfo();
                    }
                });
                break;
            case R.id.tv_submit_pwd://确定支付
                // In deposit mode an empty deposit or the literal texts "0", "0.0" and "0.00" are
                // refused before anything is sent.
                if (!isAll){
                    String s = edit_kprice.getText().toString();
                    if (TextUtils.isEmpty(s)){
                        ToastUtils.showShort("请输入定金金额");
                        return;
                    }else if (s.equals("0")||s.equals("0.0")||s.equals("0.00")){
                        ToastUtils.showShort("定金金额不能为0");
                        return;
                    }

                }

                // Disabled at once to block double submits while the close or pay request is in
                // flight.
                tv_submit_pwd.setEnabled(false);
                OkLogger.i("挂账：确定支付");
                TabPayActivity tabPayActivity = (TabPayActivity) getActivity();
                // Only a trade with both a trade number and a QR code is closed first.
                if (tabPayActivity.pendingTradeNo != null&& tabPayActivity.qrCode != null) {//需要先关闭交易
                    closeTrade();

                }else {
                    //直接支付
                    handleData();
                }

                break;
        }
    }


    /**
     * Builds the hint from httpParams and sets the amount due to orderFee minus any onAccountFee
     * in fen; with no onAccountFee the whole orderFee is shown.
     */
    public void showInfo(){
        List<String> stringList = httpParams.urlParamsMap.get("onAccountFee");
        List<String> stringListDesc = httpParams.urlParamsMap.get("onAccountDesc");
        StringBuffer stringBuffer = new StringBuffer();
        long deff = 0L;
        // Reads onAccountDesc only after finding an onAccountFee, and appends the description line
        // only when it is non-empty.
        if (stringList!=null&&stringList.size()>0){
            String afee = stringList.get(0);
            String desc = stringListDesc.get(0);
            try {
                stringBuffer.append("挂账金额："+AmountUtils.changeF2Y(afee)+"元");
                if (desc!=null&&desc.length()>0){
                    stringBuffer.append("\n挂账备注："+desc);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Parses the same fen string shown above; it is subtracted from orderFee below but
            // never written back, so repeated calls give the same result.
            deff = Long.valueOf(afee);
        }

        List<String> stringListNote = httpParams.urlParamsMap.get("gatherNote");
        if (stringListNote!=null&&stringListNote.size()>0){
            String note = stringListNote.get(0);
            stringBuffer.append("\n收款备注："+note);
        }

        tv_cashhint.setText(stringBuffer.toString());

        try {
            // For orderFee 10000 and onAccountFee 3000 the price and remainder both come from 7000
            // fen.
            tv_price.setText("¥"+AmountUtils.changeF2Y(orderFee-deff));
            tv_shengyu.setText(AmountUtils.changeF2Y(orderFee-deff));
            String s = AmountUtils.changeF2Y(orderFee - deff);
        // The year row is hidden once nothing is left to pay for a wx_mp order with card type 6.
        if(wx_mp&&mCardType==6&&mCardId!=null&&s.equals("0")){
            ll_year.setVisibility(View.GONE);
        }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Delivered on the main thread, so the label can be updated directly; only events of type
     * TYPE_TIME change it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AnyEventType<String> event) {
        if (event.getType() == TabPayActivity.TYPE_TIME) {
            tv_time.setText(event.getData());
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initView; until this runs, sticky time events keep
        // reaching the fragment even while it is hidden.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
