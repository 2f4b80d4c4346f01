/*
 * Shows a member card's balances and discount rates and sends a top-up for it. The card and user
 * id come from the launching Intent. initData fills the display fields and then attaches the
 * submit listener. submitRecharge parses the entered amount, rejects non-positive values and posts
 * a signed request. Success shows a bubble, then posts an UpDataListEvent and finishes. Failure
 * shows an error dialog and also finishes once it is hidden.
 */
package com.gallerel.xiyijiang.activity.page3.tab1.card;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.hqbubble.BubbleDialog;
import com.dialog.hqbubble.BubbleInfo;
import com.dialog.hqbubble.BubbleView;
import com.dialog.hqbubble.listener.adapter.BubbleListenerAdapter;
import com.dialog.lemondialog.LemonDialog;
import com.dialog.lemondialog.LemonDialogAction;
import com.dialog.lemondialog.LemonDialogInfo;
import com.dialog.lemondialog.LemonDialogView;
import com.dialog.lemondialog.listener.ActionDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.DiscountBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.MCardBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.utils.MoneyUtils;
import com.gallerel.xiyijiang.utils.SignUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.text.NumberFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FillingMoneyActivity extends BaseActivity {
    private TextView cardNameView;
    private TextView rechargePriceView;
    private TextView givePriceView;
    private TextView discountView;
    private EditText priceInput;
    private EditText noteInput;
    private Button submitButton;
    private LinearLayout giftLayout;
    private LinearLayout discountLayout;

    /**
     * Both are read from the Intent extras "userId" and "MCardBean" and are used by submitRecharge
     * to build the request.
     */
    private String userId;
    private MCardBean memberCard;

    @Override
    public void initView() {
        this.initTitle("会员卡补款");
        userId = getIntent().getStringExtra("userId");
        memberCard = (MCardBean) getIntent().getSerializableExtra("MCardBean");
        cardNameView = (TextView) this.findViewById(R.id.tv_cardName);
        rechargePriceView = (TextView) this.findViewById(R.id.tv_rprice);
        givePriceView = (TextView) this.findViewById(R.id.tv_gprice);
        giftLayout = (LinearLayout) this.findViewById(R.id.ll_zengsong);
        discountLayout = (LinearLayout) this.findViewById(R.id.ll_zekou);
        discountView = (TextView) this.findViewById(R.id.tv_zekou);
        priceInput = (EditText) this.findViewById(R.id.edit_bprice);
        noteInput = (EditText) this.findViewById(R.id.edit_desc);
        submitButton = (Button) this.findViewById(R.id.btn_rechage_submit);
    }


    @Override
    public void initData() {
        userId = getIntent().getStringExtra("userId");
        memberCard = (MCardBean) getIntent().getSerializableExtra("MCardBean");
        cardNameView.setText(memberCard.getCardName());
        long rechargeBalance = memberCard.getRechargeBalance();
        long giveBalance = memberCard.getGiveBalance();
        try {
            String returnItemRechargePrice = MoneyUtils.formatMoney(rechargeBalance);
            rechargePriceView.setText(returnItemRechargePrice);
            // A positive give balance is shown; zero or less hides the whole gift row.
            if (giveBalance > 0) {
                String returnItemRechargeGivePrice = MoneyUtils.formatMoney(giveBalance);
                givePriceView.setText(returnItemRechargeGivePrice);

            } else {
                giftLayout.setVisibility(View.GONE);
            }
            // The whole display block shares one try, so an exception in balance formatting also
            // skips the discount text; the stack trace is printed and the method carries on.
            List<DiscountBean> discountList = memberCard.getDiscountList();
            if (discountList != null && discountList.size() > 0) {
                StringBuffer stringBuffer = new StringBuffer();
                int num = discountList.size();
                NumberFormat numberFormat = NumberFormat.getInstance();
                for (int i = 0; i < num; i++) {
                    DiscountBean bean = discountList.get(i);
                    double discount = bean.getDiscount();
                    // Rates are stored as hundredths, e.g. 85 becomes 0.85; the separator goes
                    // only between entries, giving "0.85、0.9" for [85, 90].
                    discount = discount / 100;
                    stringBuffer.append(numberFormat.format(discount));
                    if (i != (num - 1)) {
                        stringBuffer.append("、");
                    }
                }
                discountView.setText(stringBuffer.toString());
            } else {
                // With no discounts the whole discount row is hidden, not just its text.
                discountLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Attached outside the try, so the button still works even if filling the display failed.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRecharge();
            }
        });


    }

    private void submitRecharge() {
        // MoneyUtils.parseMoney converts the typed text into the same long units used for the
        // balances. Any result of zero or less is rejected with a toast and no request is sent.
        long price = MoneyUtils.parseMoney(priceInput.getText().toString());
        if (price <= 0) {
            Toast.makeText(this, "请填写有效补款金额", Toast.LENGTH_SHORT).show();
        } else {
            // The sign parameter hashes a fixed prefix followed by userId and the parsed amount.
            // Because the same price value is also sent as fee, changing how either is built
            // changes the signature the server sees. rechargeType is sent as 1 and rechargePath as
            // "8", and the note is sent even when empty.
            PostRequest postRequest = OkGo.post("https://api.laundry.example/acc/soa/appApi/recharge");
            ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) postRequest.tag(this))
                    .params("sign",
                            SignUtils.sign("YOUR_SIGN_SALT" + userId + price),
                            new boolean[0]))
                    .params("userId", userId, new boolean[0]))
                    .params("cardId", memberCard.get_id().get$oid(), new boolean[0]))
                    .params("fee", price, new boolean[0]))
                    .params("rechargeType", 1, new boolean[0]))
                    .params("rechargePath", "8", new boolean[0]))
                    .params("note", noteInput.getText().toString(), new boolean[0])).execute(new
                    ResponseCallback<LzyResponse<Void>>(this) {
                        @Override
                        public void onSuccess(Response<LzyResponse<Void>> response) {
                            BubbleDialog.showSuccess(FillingMoneyActivity.this, "补款成功", new BubbleListenerAdapter() {
                                @Override
                                public void onDismissed(final BubbleView dialog, BubbleInfo bubble) {
                                    // After the success bubble is dismissed, an UpDataListEvent
                                    // with code 8 goes to the default EventBus, then the screen
                                    // closes.
                                    EventBus.getDefault().post(new UpDataListEvent(8));
                                    FillingMoneyActivity.this.finish();
                                }
                            });


                        }

                        @Override
                        public void onError(Response<LzyResponse<Void>> response) {
                            // Unlike a failed card change, a failed top-up closes the screen once
                            // the error dialog has hidden, so the amount has to be entered again.
                            LemonDialog.errorDialog("补款失败", response.getException().getMessage())
                                    .addActions(new LemonDialogAction[]{new LemonDialogAction("关闭", new ActionDelegate() {
                                        @Override
                                        public void onClick(LemonDialogView dialog, LemonDialogInfo helper, LemonDialogAction menu) {
                                            dialog.hide(new LemonDialogView.HideListener() {
                                                @Override
                                                public void onHidden() {
                                                    FillingMoneyActivity.this.finish();
                                                }
                                            });
                                        }
                                    })})
                                    .show(FillingMoneyActivity.this);
                        }
                    });

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_filling_money;
    }


}
