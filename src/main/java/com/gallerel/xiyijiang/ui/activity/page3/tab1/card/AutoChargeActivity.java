/*
 * Deducts from a member card, either as an amount or, for card type 4, as a number of uses.
 * initData reads the card and user ids from the intent and fills in the balances and the discount
 * list. It attaches the submit handler only once a card is present. subHint checks that the input
 * is not empty and opens an AutoChargeDialog. That dialog's submit calls sub, which posts the
 * deduction with an MD5 sign. On success it shows a bubble, then posts UpDataListEvent(8) and
 * finishes. On failure it shows the server's error info and leaves the screen open.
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
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.widget.dialog.AutoChargeDialog;
import com.gallerel.xiyijiang.widget.dialog.NotifyDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.text.NumberFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AutoChargeActivity extends BaseActivity {

    private TextView tv_cardName;
    private TextView tv_rprice;
    private TextView tv_gprice;
    private TextView tv_zekou;
    private EditText edit_kprice;
    private EditText edit_desc;
    private Button btn_chage_submit;
    private LinearLayout ll_zengsong;
    private LinearLayout ll_zekou;

    /**
     * Card passed in as the serializable extra "MCardBean". subHint and sub assume it is non-null,
     * which holds because the submit listener is only set after the null check in initData.
     */
    private MCardBean mCardBean;
    private String originalMid;
    private String userId;
    private TextView tv_hint1, tv_fillinthe1, tv_fillinthe2;

    @Override
    public void initUI() {
        setToolBarTitle("会员卡扣款");
        tv_cardName = (TextView) findViewById(R.id.tv_cardName);
        tv_rprice = (TextView) findViewById(R.id.tv_rprice);
        tv_gprice = (TextView) findViewById(R.id.tv_gprice);
        edit_kprice = (EditText) findViewById(R.id.edit_kprice);
        edit_desc = (EditText) findViewById(R.id.edit_desc);
        btn_chage_submit = (Button) findViewById(R.id.btn_chage_submit);
        ll_zengsong = (LinearLayout) findViewById(R.id.ll_zengsong);
        ll_zekou = (LinearLayout) findViewById(R.id.ll_zekou);
        tv_zekou = (TextView) findViewById(R.id.tv_zekou);
        tv_hint1 = (TextView) findViewById(R.id.tv_hint1);
        tv_fillinthe2 = (TextView) findViewById(R.id.tv_fillinthe2);
        tv_fillinthe1 = (TextView) findViewById(R.id.tv_fillinthe1);


    }


    @Override
    public void initData() {
        // originalMid and userId are forwarded unchanged as request parameters by sub, and userId
        // is also part of the signed string.
        originalMid = getIntent().getStringExtra("originalMid");
        userId = getIntent().getStringExtra("userId");
        mCardBean = (MCardBean) getIntent().getSerializableExtra("MCardBean");

        // With no card, the dialog's confirm button closes the activity, while cancel only
        // dismisses it. Cancel leaves an empty screen with no submit handler attached.
        if (mCardBean == null) {
            DialogUtils.showMessageDialog(this, R.mipmap.img_error, "会员卡信息不存在", "", "关闭", new DialogUtils.MyDialogInterface() {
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
            return;
        }
        tv_cardName.setText(mCardBean.getCardName());
        long rechargeBalance = mCardBean.getRechargeBalance();
        long giveBalance = mCardBean.getGiveBalance();
        try {
            tv_rprice.setText(AmountUtils.changeF2Y(rechargeBalance));
            // A gift balance of zero or below hides the whole gift row instead of showing a zero
            // amount.
            if (giveBalance > 0) {
                tv_gprice.setText(AmountUtils.changeF2Y(giveBalance));
            } else {
                ll_zengsong.setVisibility(View.GONE);
            }
            List<DiscountBean> discountList = mCardBean.getDiscountList();
            // Each discount is divided by 100 and formatted with the default NumberFormat, joined
            // by "、". For example, discounts 85 and 90 display as "0.85、0.9". An empty or null
            // list hides the discount row.
            if (discountList != null && discountList.size() > 0) {
                StringBuffer stringBuffer = new StringBuffer();
                int size = discountList.size();
                NumberFormat nf = NumberFormat.getInstance();
                for (int j = 0; j < size; j++) {
                    DiscountBean discountBean = discountList.get(j);
                    stringBuffer.append(nf.format(discountBean.getDiscount() / 100d));
                    if (j != size - 1) {
                        stringBuffer.append("、");
                    }
                }
                tv_zekou.setText(stringBuffer.toString());
            } else {
                ll_zekou.setVisibility(View.GONE);
            }
            // card type 4 is deducted by count instead of amount
            if(mCardBean.getCardType() == 4){
                tv_hint1.setText("剩余次数：");
                tv_rprice.setText(mCardBean.getRemainCount() + "次");
                tv_fillinthe1.setText("扣减次数:");
                tv_fillinthe2.setText("扣减备注:");
                edit_kprice.setInputType(InputType.TYPE_CLASS_NUMBER);
                edit_kprice.setHint("请填写扣减次数");
            }
        } catch (Exception e) {
            // An exception anywhere in the display code skips the remaining display steps.
            // Execution still continues to attach the submit listener below.
            e.printStackTrace();
        }
        btn_chage_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subHint();
            }
        });
    }

    /**
     * Only an empty field is rejected here, with a count-specific or an amount-specific message.
     * Any non-empty text is passed on unchecked.
     */
    private void subHint() {

        final String fee = edit_kprice.getText().toString();
        if (mCardBean.getCardType() == 4 && (fee == null || fee.length() == 0)) {
            Toast.makeText(this, "请输入有效扣减次数", Toast.LENGTH_SHORT).show();
            return;
        }
        if (fee == null || fee.length() == 0) {
            Toast.makeText(this, "请输入有效金额", Toast.LENGTH_SHORT).show();
            return;
        }

        final NotifyDialog notifyDialog = NotifyDialog.BuildDialog(this, R.style.MyDialogStyle);
        try {
            // The fee text is captured when the submit button is pressed, so edits made while the
            // dialog is open are not sent.
            final AutoChargeDialog autoChargeDialog = new AutoChargeDialog(this, R.style.myDialogTheme);
            autoChargeDialog.setOnSubmitClickListener(new AutoChargeDialog.OnSubmitClickListener() {
                @Override
                public void onClick() {
                    sub(fee);
                }
            });
            notifyDialog.setRightTextOrOnClick("提交", new NotifyDialog.OnDialogClickConfirm() {
                @Override
                public void onConfirmClick() {
                    sub(fee);
                }
            });
            autoChargeDialog.show();
            int cardType = mCardBean.getCardType();
            autoChargeDialog.setCardType(mCardBean.getCardType());
            // The dialog shows the remaining count for type 4 cards, otherwise getBalance run
            // through AmountUtils.changeF2Y. That is a different figure from the recharge balance
            // shown on screen.
            autoChargeDialog.setmUserPrcie(cardType == 4 ? mCardBean.getRemainCount() + "" : AmountUtils.changeF2Y(mCardBean.getBalance()) );
            autoChargeDialog.setmUserFee(fee);
        } catch (Exception e) {
        }

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_auto_charge;
    }


    /**
     * The fee text is always run through AmountUtils.changeY2FLong, but the result is only used
     * for non-count cards.
     */
    private void sub(String fee) {
        final long lfee = AmountUtils.changeY2FLong(fee);
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", userId);
        httpParams.put("cardId", mCardBean.get_id().get$oid());
        httpParams.put("note", edit_desc.getText().toString());
        httpParams.put("cardType", mCardBean.getCardType());
        httpParams.put("originalMid", originalMid);
        // For count cards the raw input text is sent as subCount and signed as is, and no fee
        // parameter is sent.
        if (mCardBean.getCardType() == 4) {
            httpParams.put("subCount", fee);
            httpParams.put("sign", MD5Utils.encode("<SIGN_SALT>" + userId + fee));
        } else {
            // For amount cards the value is sent negated, and the signed string must carry the
            // same negated number as the fee parameter. If lfee is 1500, both carry -1500.
            httpParams.put("sign", MD5Utils.encode("<SIGN_SALT>" +  userId + (-lfee)));
            httpParams.put("fee", -lfee);
        }
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/acc/soa/appApi/sub")
                .params(httpParams)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        LemonBubble.showRightAutoHide(AutoChargeActivity.this, "扣款成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                // The event post and finish() wait until the success bubble has
                                // finished hiding, so the user sees the confirmation before the
                                // screen closes.
                                super.alreadyHide(bubbleView, bubbleInfo);
                                EventBus.getDefault().post(new UpDataListEvent(8));
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        // Both dialog buttons only dismiss it, so the activity and its inputs
                        // remain and the deduction can be submitted again.
                        DialogUtils.showMessageDialog(AutoChargeActivity.this, R.mipmap.img_error, "扣款失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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

}
