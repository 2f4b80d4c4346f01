/*
 * Screen for topping up a member card. It shows the card from the Intent with its recharge
 * balance, bonus and discounts, reads a value and a note, and posts a cash recharge request. A
 * card of type 4 is handled as a count card: the labels and input switch to counts, and the typed
 * count is sent as rechargeCount instead of a fee. The request carries an MD5 sign built from a
 * fixed prefix, the user id and the value sent. On success an UpDataListEvent is posted and the
 * screen closes.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.card;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.text.NumberFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FillingMoneyActivity extends BaseActivity {

    private EditText edit_bprice;
    private EditText edit_desc;
    private Button btn_rechage_submit;
    private TextView tv_cardName;
    private TextView tv_rprice;
    private TextView tv_gprice;
    private LinearLayout ll_zengsong;
    private LinearLayout ll_zekou;
    private TextView tv_zekou;
    private TextView tv_hint1;
    private TextView tv_fillinthe1, tv_fillinthe2;
    private String userId;
    /**
     * Read from the Intent in initData and sent unchanged as originalMid with the recharge.
     */
    private String originalMid;
    private MCardBean mCardBean;

    @Override
    public void initUI() {
        setToolBarTitle("会员卡补款");
        userId = getIntent().getStringExtra("userId");
        mCardBean = (MCardBean) getIntent().getSerializableExtra("MCardBean");
        tv_cardName = (TextView) findViewById(R.id.tv_cardName);
        tv_rprice = (TextView) findViewById(R.id.tv_rprice);
        tv_gprice = (TextView) findViewById(R.id.tv_gprice);
        ll_zengsong = (LinearLayout) findViewById(R.id.ll_zengsong);
        ll_zekou = (LinearLayout) findViewById(R.id.ll_zekou);
        tv_zekou= (TextView) findViewById(R.id.tv_zekou);
        edit_bprice = (EditText) findViewById(R.id.edit_bprice);
        edit_desc = (EditText) findViewById(R.id.edit_desc);
        btn_rechage_submit = (Button) findViewById(R.id.btn_rechage_submit);
        tv_hint1 = (TextView) findViewById(R.id.tv_hint1);
        tv_fillinthe2 = (TextView) findViewById(R.id.tv_fillinthe2);
        tv_fillinthe1 = (TextView) findViewById(R.id.tv_fillinthe1);
    }

    @Override
    public void initData() {
        // Intent extras are read again here. mCardBean must be present, since getCardName is
        // called on it at once.
        originalMid = getIntent().getStringExtra("originalMid");
        userId = getIntent().getStringExtra("userId");
        mCardBean = (MCardBean) getIntent().getSerializableExtra("MCardBean");
        tv_cardName.setText(mCardBean.getCardName());
        // 充值金额
        long rechargeBalance = mCardBean.getRechargeBalance();
        //赠送金额
        long giveBalance = mCardBean.getGiveBalance();
        // The whole display setup, including the count-card relabeling, runs in one try. An
        // exception from the amount conversion skips everything after it in the block, including
        // the discount text and the type 4 labels.
        try {
            tv_rprice.setText(AmountUtils.changeF2Y(rechargeBalance));
            if (giveBalance > 0) {
                tv_gprice.setText(AmountUtils.changeF2Y(giveBalance));
            } else {
                ll_zengsong.setVisibility(View.GONE);
            }
            //获取折扣信息
            List<DiscountBean> discountList = mCardBean.getDiscountList();
            if (discountList != null && discountList.size() > 0) {
                // Discounts are shown as fractions joined by 、; for example, 85 and 90 give
                // 0.85、0.9.
                StringBuffer stringBuffer = new StringBuffer();
                int size = discountList.size();
                NumberFormat nf = NumberFormat.getInstance();
                for (int j = 0; j < size; j++) {
                    DiscountBean discountBean = discountList.get(j);
                    double discount = discountBean.getDiscount() / 100.0;
                    stringBuffer.append(nf.format(discount));
                    if (j != size - 1) {
                        stringBuffer.append("、");
                    }
                }
                tv_zekou.setText(stringBuffer.toString());
            } else {
                ll_zekou.setVisibility(View.GONE);
            }
            // For type 4, the recharge field is reused for the remaining count (a remaining count
            // of 5 shows 5次), and the input is limited to digits.
            if (mCardBean.getCardType() == 4) {
                tv_hint1.setText("剩余次数：");
                tv_rprice.setText(mCardBean.getRemainCount() + "次");
                tv_fillinthe1.setText("补充次数:");
                tv_fillinthe2.setText("补充备注:");
                edit_bprice.setInputType(InputType.TYPE_CLASS_NUMBER);
                edit_bprice.setHint("请填写补充次数");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        btn_rechage_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge();
            }
        });
    }

    /**
     * 补款
     */
    private void recharge() {
        String fee = edit_bprice.getText().toString();
        // The typed text is converted with AmountUtils.changeY2FLong before any check, so this
        // value gates both card kinds.
        long lfee = AmountUtils.changeY2FLong(fee);
        // A count card with an empty entry is rejected first, with its own message.
        if (mCardBean.getCardType() == 4 && (fee == null || fee.length() == 0)) {
            Toast.makeText(this, "请输入有效补充次数", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any value that converts to zero or less is rejected, and this check also applies to
        // count cards.
        if (lfee <= 0) {
            Toast.makeText(this, "请填写有效补款金额", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", userId);
        httpParams.put("cardId", mCardBean.get_id().get$oid());
        httpParams.put("cardName", mCardBean.getCardName());
        // rechargeType 1 and rechargePath 8 are the same for every request from this screen.
        httpParams.put("rechargeType", 1);
        httpParams.put("cardType", mCardBean.getCardType());
        httpParams.put("rechargePath", "8");
        // The last part of the sign is the same value that is sent: the raw count text for type 4,
        // and the converted long for other cards.
        if (mCardBean.getCardType() == 4) {
            httpParams.put("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + userId + fee));
            httpParams.put("rechargeCount", fee);
        } else {
            httpParams.put("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + userId + lfee));
            httpParams.put("fee", lfee);
        }
        // The note is sent even when it is empty.
        httpParams.put("note", edit_desc.getText().toString());
        httpParams.put("originalMid", originalMid);

        OkGo.<LzyResponse<Void>>post(Urls.URL_newpay_cashPayRecharge).tag(this).params(httpParams).execute(new DialogCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // The refresh event is posted and the screen closes only after the success bubble
                // has hidden.
                LemonBubble.showRightAutoHide(FillingMoneyActivity.this, "补款成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                    @Override
                    public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                        EventBus.getDefault().post(new UpDataListEvent(8));
                        finish();
                    }
                });
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                // Confirming the failure dialog closes the screen; cancelling only dismisses the
                // dialog.
                DialogUtils.showMessageDialog(FillingMoneyActivity.this, R.mipmap.img_error, "补款失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        finish();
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
    public int getLayoutId() {
        return R.layout.activity_filling_money;
    }

}
